package com.alralor.realsimple.nttc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J2: a start of the dev build on a device where the prod build ran last resets the sign-in and
 * every feed time-stamp, the favorites sync time included, and drops the cached settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnvironmentSwitchTest.AfterProdRun.class)
public class EnvironmentSwitchTest {

    /** The app, started on the data the last run, in the prod environment, left behind. */
    public static class AfterProdRun extends RealSimpleNttcApplication {
        @Override
        public void onCreate() {
            try {
                getDatabasePath("RealSimpleNttcApp.db").getParentFile().mkdirs();
                openOrCreateDatabase("RealSimpleNttcApp.db", Context.MODE_PRIVATE, null).close();
                try (FileOutputStream cached = openFileOutput("nttc_server_settings.json", MODE_PRIVATE)) {
                    cached.write("{}".getBytes());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ServiceFactory.createUserPreferences(this);
            IUserPreferences prefs = ServiceFactory.getUserPreferences();
            prefs.setPreBuildDbCopied(true);
            prefs.setLastEnvDevEnv(false);
            prefs.setLucieToken("prod-token");
            prefs.setCommunityId("prod-community");
            prefs.setTimeStampAsESTString("lastRecipesFetchAt", "20261201.120000");
            // where CommunityHelper keeps the time of the last favorites sync
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("lastFavoritesRecipesFetchAt", 1765000000000L).commit();
            super.onCreate();
        }
    }

    @Test
    public void devStartAfterProdRunResetsSignInAndFeedTimes() {
        Context app = RuntimeEnvironment.getApplication();
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        assertTrue(prefs.isLastEnvDevEnv());
        assertNull(prefs.getLucieToken());
        assertNull(prefs.getCommunityId());
        assertEquals("19700101.000000", prefs.getString("lastRecipesFetchAt"));
        assertEquals("19700101.000000", prefs.getString("lastSponsoredRecipesFetchAt"));
        assertEquals(-1L, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastFavoritesRecipesFetchAt", -1L));
        assertFalse(new File(app.getFilesDir(), "nttc_server_settings.json").exists());
    }
}
