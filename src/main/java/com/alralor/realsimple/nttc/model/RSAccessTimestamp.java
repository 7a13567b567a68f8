/*
 * Maps one row of the RSAccessTimestamp table through ORMLite, recording when and with which
 * version the app was first installed, last updated and last launched. ORMLite reads and writes
 * the protected fields directly through their @DatabaseField annotations, while the getters and
 * setters give other code plain access. The DAO class named in @DatabaseTable runs the queries.
 * The column-name constants double as the stored schema and as names for query builders, so
 * changing one renames the column.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.AccesssTimestampDao;

@DatabaseTable(daoClass= AccesssTimestampDao.class, tableName="RSAccessTimestamp")
public class RSAccessTimestamp {

    public static final String TAG = RSAccessTimestamp.class.getCanonicalName();

	/**
	 * These strings are the persisted column names, and they differ from the Java field names
	 * (mLastUpdateAt is stored as lastUpdatedAt), so queries must use these constants rather than
	 * field names.
	 */
	public static final String ID_COL_NAME = "_id";
    public static final String FIRST_INSTALLED_AT_COL_NAME = "firstInstalledAt";
    public static final String FIRST_INSTALLED_VERSION_COL_NAME = "firstInstalledVersion";
    public static final String LAST_UPDATED_AT_COL_NAME = "lastUpdatedAt";
    public static final String LAST_UPDATED_VERSION_COL_NAME = "lastUpdatedVersion";
    public static final String LAST_LAUNCH_AT_COL_NAME = "lastLaunchAt";

    public static final String APP_MODE_INSTALL = "install";
    public static final String APP_MODE_UPGRADE= "upgrade";
    public static final String APP_MODE_LAUNCH = "launch";

    /**
     * With id = true this string is the primary key and ORMLite does not generate it, so the
     * caller must set it before creating the row, and creating a second row with the same id
     * fails.
     */
    @DatabaseField(columnName = ID_COL_NAME, id = true)
    protected String mId;

    /**
     * Times are stored as raw long values in whatever unit the caller passes, and an unset time
     * reads back as 0.
     */
    @DatabaseField(columnName=FIRST_INSTALLED_AT_COL_NAME )
    protected long mFirstInstalledAt;

    @DatabaseField(columnName=FIRST_INSTALLED_VERSION_COL_NAME )
    protected String mFirstInstalledVersion;

    @DatabaseField(columnName=LAST_UPDATED_AT_COL_NAME)
    protected long mLastUpdateAt;

    @DatabaseField(columnName=LAST_UPDATED_VERSION_COL_NAME )
    protected String mLastUpdatedVersion;

    @DatabaseField(columnName=LAST_LAUNCH_AT_COL_NAME)
    protected long mLastLaunchAt;

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public long getFirstInstalledAt() {
		return mFirstInstalledAt;
	}
	public void setFirstInstalledAt(long firstInstalledAt) {
		this.mFirstInstalledAt = firstInstalledAt;
	}
	public String getFirstInstalledVersion() {
		return mFirstInstalledVersion;
	}
	public void setFirstInstalledVersion(String firstInstalledVersion) {
		this.mFirstInstalledVersion = firstInstalledVersion;
	}
	public long getLastUpdateAt() {
		return mLastUpdateAt;
	}
	public void setLastUpdateAt(long lastUpdateAt) {
		this.mLastUpdateAt = lastUpdateAt;
	}
	public String getLastUpdatedVersion() {
		return mLastUpdatedVersion;
	}
	public void setLastUpdatedVersion(String lastUpdatedVersion) {
		this.mLastUpdatedVersion = lastUpdatedVersion;
	}
	public long getLastLaunchAt() {
		return mLastLaunchAt;
	}
	/**
	 * Despite the parameter name, this writes the lastLaunchAt column.
	 */
	public void setLastLaunchAt(long lastActiveAt) {
		this.mLastLaunchAt = lastActiveAt;
	}



}
