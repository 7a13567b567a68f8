package com.alralor.realsimple.nttc.service.recipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the download cycle starts over: 10 minutes after success, 2 after a failure, at once after a push. */
@RunWith(RobolectricTestRunner.class)
public class RefreshRulesTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void refreshIsDueTenMinutesAfterSuccessTwoAfterFailureAndAtOnceAfterAPush() {
        RecipeDownloadSessionState state = new RecipeDownloadSessionState();
        assertFalse(state.isDeepRecipeDownloadStartTimeElapsed());
        state.pdpSettingsDownloadStarted();
        state.pdpSettingsDownloadCompleted(true);
        state.sponsorRecipesDownloadStarted();
        state.sponsorRecipesDownloadCompleted(true);
        // the ratings step's start is the refresh clock; a signed-out cycle never runs it
        assertTrue(state.isRefreshDue());

        state.ratingsDownloadStarted();
        state.setGcmNotificationReceived(true);
        assertFalse(state.isRefreshDue());
        state.setGcmNotificationReceived(false);
        state.ratingsDownloadCompleted(true);
        assertFalse(state.isRefreshDue());
        assertFalse(ratingsStartedMinutesAgo(state, 9).isRefreshDue());
        assertTrue(ratingsStartedMinutesAgo(state, 10).isRefreshDue());
        // the state restored in a new process keeps the finished sponsored step
        Bundle saved = new Bundle();
        state.saveInstanceState(saved);
        RecipeDownloadSessionState restored = new RecipeDownloadSessionState();
        restored.restoreSaveInstanceState(saved);
        assertTrue(restored.isSponsoredRecipesDownloaded());

        state.sponsorRecipesDownloadStarted();
        state.sponsorRecipesDownloadCompleted(false);
        assertFalse(ratingsStartedMinutesAgo(state, 1).isRefreshDue());
        assertTrue(ratingsStartedMinutesAgo(state, 2).isRefreshDue());

        ratingsStartedMinutesAgo(state, 0).setGcmNotificationReceived(true);
        assertTrue(state.isRefreshDue());
    }

    /** The state as saved with the activity and restored, its ratings step started minutes ago. */
    private static RecipeDownloadSessionState ratingsStartedMinutesAgo(RecipeDownloadSessionState state, int minutes) {
        Bundle saved = new Bundle();
        state.saveInstanceState(saved);
        saved.putLong("mRatingsDownloadStartedAt", System.currentTimeMillis() - minutes * MINUTE - 1000);
        state.restoreSaveInstanceState(saved);
        return state;
    }
}
