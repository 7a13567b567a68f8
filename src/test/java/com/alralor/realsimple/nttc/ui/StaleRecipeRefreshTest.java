package com.alralor.realsimple.nttc.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4: a recipe stored from the list feed only gets its ingredients and steps when it is opened. */
@RunWith(RobolectricTestRunner.class)
public class StaleRecipeRefreshTest {

    @Test
    public void openingAListOnlyRecipeLoadsItsIngredientsAndSteps() throws Exception {
        ActivityController<HomeActivity> home = AppHost.openHome();
        // The flag is already set before any opening, straight from the list stored at start.
        assertTrue(DatabaseHelper.getInstance().getRecipeDao().queryForId("10000000001").isUpdatePending());

        // the recipe's link, opened while the home screen is on top
        Activity link = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("nttc://recipe/10000000001")));
        // The link activity starts the next activity itself; that intent is handed to the running
        // home through newIntent, as happens when a link is opened while home is on top.
        home.newIntent(shadowOf(link).getNextStartedActivity());

        final Activity screen = home.get();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(screen).contains("DIRECTIONS")
                && AppHost.visibleTexts(screen).contains("Season the chicken with salt and pepper."), 30000));
        // The trailing space is part of the ingredient line's visible text, so it must stay in the
        // expected value.
        assertTrue(AppHost.visibleTexts(screen).contains("sprigs fresh thyme "));
        assertFalse(DatabaseHelper.getInstance().getRecipeDao().queryForId("10000000001").isUpdatePending());
        // The neighbouring recipe was not opened, so it keeps its pending flag.
        assertTrue(DatabaseHelper.getInstance().getRecipeDao().queryForId("10000000002").isUpdatePending());
    }
}
