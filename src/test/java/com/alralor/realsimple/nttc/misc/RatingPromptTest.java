/*
 * Seeds the rating SDK's run counter one short of its threshold, then opens a recipe deep link
 * that lands on the home screen. It waits up to 30 seconds for any alert dialog, then checks that
 * the counter reached the threshold and that the showing dialog is the rating prompt.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.sdk.appratings.AppRatingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J35: a recipe detail view counts a run; past the threshold the rate-this-app prompt shows. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void detailViewCountsARunAndPromptsPastTheThreshold() throws Exception {
        // runs the rating SDK counted on earlier uses of the app: one short of the prompt
        final SharedPreferences runs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.alralor.sdk.appratings.AppRatingsController", Context.MODE_PRIVATE);
        // commit writes synchronously, unlike apply, so the count is on disk before the app starts
        // and reads it.
        runs.edit().putInt("runCount", AppRatingsController.RUNS_BEFORE_PROMPT - 1).commit();

        AppHost.startServer();
        Activity parse = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("nttc://recipe/10000000002")));
        // follow must land on the home screen, where the detail view that counts the run is
        // reached.
        assertTrue(AppHost.follow(parse) instanceof HomeActivity);

        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        // Uses at least rather than equals, so the check holds whether one or more runs were
        // counted on the way to the prompt.
        assertTrue(runs.getInt("runCount", 0) >= AppRatingsController.RUNS_BEFORE_PROMPT);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate No Time To Cook", shadowOf(prompt).getTitle().toString());
    }
}
