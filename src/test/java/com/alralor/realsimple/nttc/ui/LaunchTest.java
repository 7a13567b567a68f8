package com.alralor.realsimple.nttc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens the splash, which leaves for the home screen once settings load. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeavesOnSettingsForHomeWithServerRecipes() throws Exception {
        AppHost.startServer();
        final Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);

        // the clock stands still, so only the settings broadcast can move the splash on
        assertTrue(AppHost.waitFor(() -> splash.isFinishing(), 20000));
        final Activity home = AppHost.follow(splash);
        assertTrue(home instanceof HomeActivity);

        // the sponsor tile shows once the sponsored feed, the last of the start, is in
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Stand-in Seafood Co."), 30000));
        assertTrue(AppHost.visibleTexts(home).contains("Main ingredient"));
        assertEquals(5, AppHost.recipeCount());
    }
}
