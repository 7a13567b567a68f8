/*
 * Keeps one row under the fixed id "pcf1" that records first install, the latest version seen and
 * the last launch time. On each launch it classifies the start as "install", "upgrade" or "launch"
 * and writes the row back.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSAccessTimestamp;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.Date;

public class AccesssTimestampDao extends BaseDaoImpl<RSAccessTimestamp, String> {

    private static final String TAG = AccesssTimestampDao.class.getCanonicalName();

    public AccesssTimestampDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSAccessTimestamp.class);
    }

    /**
     * Returns "install" when no row exists yet, "upgrade" when the stored lastUpdatedVersion
     * differs from currentVersion, otherwise "launch". For example, a stored "1.0" with
     * currentVersion "1.1" sets lastUpdateAt and returns "upgrade". On any exception the error is
     * logged and the label reached so far is returned, so a failed first write still reports
     * "install".
     */
    public String saveAccessTimeStamp(String currentVersion) {

        String launchMetric = "launch";

        try {
            long currentTimeStamp = new Date().getTime();
            // Calls the base class directly so that a SQLException lands in the catch below
            // instead of being turned into a null.
            RSAccessTimestamp data = super.queryForId("pcf1");
            if (data == null) {
                data = new RSAccessTimestamp();
                data.setId("pcf1");
                data.setFirstInstalledAt(currentTimeStamp);
                data.setFirstInstalledVersion(currentVersion);
                data.setLastUpdatedVersion(currentVersion);
                launchMetric = "install";
            } else {
                String lastUpdatedVersion = data.getLastUpdatedVersion();
                // A null currentVersion on an existing row throws here; the catch absorbs it and
                // "launch" is returned.
                if (!currentVersion.equals(lastUpdatedVersion)) {
                    data.setLastUpdatedVersion(currentVersion);
                    data.setLastUpdateAt(currentTimeStamp);
                    launchMetric = "upgrade";
                }
            }

            data.setLastLaunchAt(currentTimeStamp);

            createOrUpdate(data);
        } catch (Exception ignore) {
            CustomLog.e(TAG, "saveAccessTimeStamp: " + ignore.getMessage());
            ignore.printStackTrace();
        }

        return launchMetric;
    }

    /**
     * Returns null on a SQLException as well as on a missing row, so callers cannot tell the two
     * apart.
     */
    @Override
    public RSAccessTimestamp queryForId(String id) {
        RSAccessTimestamp data = null;
        try {
            data = super.queryForId(id);
        } catch (Exception ignore) {
            CustomLog.e(TAG, "accessTimeStamp queryForId: Error: " + ignore.getMessage());
            ignore.printStackTrace();
        }

        return data;
    }
}
