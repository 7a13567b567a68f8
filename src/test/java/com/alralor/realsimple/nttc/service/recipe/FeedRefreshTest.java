/*
 * Opens the home screen and reads the app's SQLite file directly to check what the first refresh
 * cycle stored. That is the settings file, five recipes marked pending, one sponsor with its
 * recipe flagged, and no ingredients yet. The test then moves the session start back ten minutes
 * and cycles the activity through pause, stop, restart and resume. Finally it waits for every
 * pending recipe to be filled in with ingredients and steps.
 */
package com.alralor.realsimple.nttc.service.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * J3: the home screen's refresh cycle stores the settings, the recipe list and the sponsored
 * collection; full recipes follow in a later cycle, once the app has run ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRefreshTest {

    @Test
    public void homeStoresFeedsThenFullRecipesInTheCycleAfterTenMinutes() throws Exception {
        ActivityController<HomeActivity> home = AppHost.openHome();
        Application app = RuntimeEnvironment.getApplication();
        RecipeDownloadSessionState state = RecipeDownloadSessionState.getInstance();

        assertTrue(new File(app.getFilesDir(), "nttc_server_settings.json").isFile());
        assertEquals(5, count("select count(*) from RSRecipe where isUpdatePending = 1"));
        assertEquals(1, count("select count(*) from RSRecipeSponsor"));
        assertEquals(1, count("select count(*) from RSRecipe where _id = ? and sponsorshipType > 0", "10000000003"));
        assertEquals(0, count("select count(*) from RSRecipeIngredient"));
        // The last-fetch timestamp must no longer hold its initial value once the list is stored.
        assertNotEquals("19700101.000000", ServiceFactory.getUserPreferences().getString("lastRecipesFetchAt"));

        // the session has run ten minutes when the person comes back to the home screen
        state.APPLICATION_STARTED_TIME -= 10 * 60 * 1000L;
        home.pause().stop();
        // Coming back through restart and resume starts the next cycle, the one expected to fetch
        // full recipes.
        home.restart().resume();
        // Zero pending means every recipe was fetched in full; up to 30 seconds are allowed.
        assertTrue(AppHost.runUntil(() -> count("select count(*) from RSRecipe where isUpdatePending = 1") == 0, 30000));
        assertEquals(5, count("select count(*) from RSRecipe"));
        assertEquals(5, count("select count(*) from RSRecipeIngredient where recipeId = ?", "10000000001"));
        assertEquals(3, count("select count(*) from RSRecipeStep where recipeId = ?", "10000000001"));
    }

    private static long count(String sql, String... args) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("RealSimpleNttcApp.db");
        // Opened read-only for each query and closed in finally, so no handle stays open between
        // counts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }
}
