/*
 * Tracks one app-wide refresh cycle of six downloads: settings, shallow recipes, sponsor recipes,
 * deep recipes, favorites and ratings. Each download has a done flag, an in-progress flag, a start
 * time and a retry interval in minutes. Callers pair each *Started call with its
 * *Completed(boolean) call, which clears in-progress, records success and sets the next interval
 * to 10 minutes on success or 2 on failure. isRefreshDue and getNextRefreshAtMinutes measure time
 * since the ratings start against the smallest interval, and isDownloadCycleSuccess checks that
 * the required feeds succeeded. A lazily created shared instance holds this state, and most of it
 * round-trips through an Android Bundle.
 */
package com.alralor.realsimple.nttc.service.recipe;

import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.Date;

public class RecipeDownloadSessionState {
    private static final String TAG = RecipeDownloadSessionState.class.getSimpleName();

    /**
     * Created by the first getInstance call of either overload and reused afterwards; the public
     * constructor can still build separate objects that do not share this one.
     */
    protected static RecipeDownloadSessionState instance = null;
    /**
     * Epoch milliseconds when this object was constructed; isDeepRecipeDownloadStartTimeElapsed
     * measures from here. It is not written to the Bundle, so after a restore into a fresh
     * instance the clock restarts.
     */
    protected long APPLICATION_STARTED_TIME = 0;

    /**
     * Done flags are set only by the matching *Completed(isSuccess), cleared together by
     * resetRecipesDownloadState, and combined by isDownloadCycleSuccess.
     */
    protected boolean mPdpSettingsDownloaded = false;
    protected boolean mShallowRecipesDownloaded = false;
    protected boolean mDeepRecipesDownloaded = false;
    protected boolean mSponsorRecipesDownloaded = false;
    protected boolean mFavoritesDownloaded = false;
    protected boolean mRatingsDownloaded = false;

    /**
     * Each flag is true between a *Started call and its *Completed call; any true flag makes
     * isDownloadInProgress true, which suppresses refresh checks and success checks.
     */
    protected boolean mPdpSettingsDownloadInProgress = false;
    protected boolean mShallowRecipesDownloadInProgress = false;
    protected boolean mDeepRecipesDownloadInProgress = false;
    protected boolean mSponsorRecipesDownloadInProgress = false;
    protected boolean mFavoritesDownloadInProgress = false;
    protected boolean mRatingsDownloadInProgress = false;

    // 10 minute threshold to next refresh
    protected int mPdpSettingsDownloadNextAt = 10;
    /**
     * Each *Completed call sets its interval to 10 on success and 2 on failure.
     * getNextRefreshInterval takes the minimum of all six, so one failed feed shortens the whole
     * wait to 2 minutes.
     */
    protected int mShallowRecipesDownloadNextAt = 10;
    protected int mDeepRecipesDownloadNextAt = 10;
    protected int mSponsorRecipesDownloadNextAt = 10;
    protected int mFavoritesDownloadNextAt = 10;
    protected int mRatingsDownloadNextAt = 10;

    /**
     * Epoch milliseconds of each *Started call, used to time the matching *Completed for logging
     * and slow-network detection. Only the ratings start time also drives refresh timing; the
     * deep-recipe start is stored under the sync name.
     */
    protected long mPdpSettingsDownloadStartedAt;
    protected long mShallowRecipesDownloadStartedAt;
    protected long mSyncDeepRecipesStartedAt;
    protected long mSponsorRecipesDownloadStartedAt;
    protected long mFavoritesDownloadStartedAt;
    protected long mRatingsDownloadStartedAt;

    /**
     * When true and nothing is in progress, isRefreshDue returns true regardless of elapsed time,
     * and getNextRefreshAtMinutes returns 0. Only setGcmNotificationReceived or a Bundle restore
     * changes it.
     */
    protected boolean gcmNotificationReceived = false;
    /**
     * Works together with mDeepRecipeBatchRetrievedAt through setDeepRecipesBatchRetrieved.
     * Neither field is saved to the Bundle.
     */
    protected boolean mDeepRecipesBatchRetrieved = false;

    protected Date mDeepRecipeBatchRetrievedAt = null;

    public RecipeDownloadSessionState() {
        APPLICATION_STARTED_TIME = new Date().getTime();
    }

    public static RecipeDownloadSessionState getInstance() {
        if (instance == null) {
            instance = new RecipeDownloadSessionState();
        }
        return instance;
    }

    /**
     * A non-null bundle is restored into the shared instance on every call, even when that
     * instance already existed, so in-memory state is overwritten by the saved values.
     */
    public static RecipeDownloadSessionState getInstance(Bundle savedInstanceState) {
        if (instance == null) {
            instance = new RecipeDownloadSessionState();
        }
        if (savedInstanceState != null) {
            instance.restoreSaveInstanceState(savedInstanceState);
        }
        return instance;
    }

    /**
     * Keys must match the ones read in restoreSaveInstanceState. APPLICATION_STARTED_TIME and the
     * deep-batch fields are not written, so they do not survive this round trip.
     */
    public void saveInstanceState(Bundle outState) {
        CustomLog.d(TAG, "saveInstanceState()");
        outState.putBoolean("mPdpSettingsDownloaded", mPdpSettingsDownloaded);
        outState.putBoolean("mShallowRecipesDownloaded", mShallowRecipesDownloaded);
        outState.putBoolean("mDeepRecipesDownloaded", mDeepRecipesDownloaded);
        outState.putBoolean("mSponsorRecipesDownloaded", mSponsorRecipesDownloaded);
        outState.putBoolean("mFavoritesDownloaded", mFavoritesDownloaded);
        outState.putBoolean("mRatingsDownloaded", mRatingsDownloaded);

        outState.putBoolean("mPdpSettingsDownloadInProgress", mPdpSettingsDownloadInProgress);
        outState.putBoolean("mShallowRecipesDownloadInProgress", mShallowRecipesDownloadInProgress);
        outState.putBoolean("mDeepRecipesDownloadInProgress", mDeepRecipesDownloadInProgress);
        outState.putBoolean("mSponsorRecipesDownloadInProgress", mSponsorRecipesDownloadInProgress);
        outState.putBoolean("mFavoritesDownloadInProgress", mFavoritesDownloadInProgress);
        outState.putBoolean("mRatingsDownloadInProgress", mRatingsDownloadInProgress);

        outState.putBoolean("gcmNotificationReceived", gcmNotificationReceived);

        outState.putLong("mPdpSettingsDownloadStartedAt", mPdpSettingsDownloadStartedAt);
        outState.putLong("mShallowRecipesDownloadStartedAt", mShallowRecipesDownloadStartedAt);
        outState.putLong("mSyncDeepRecipesStartedAt", mSyncDeepRecipesStartedAt);
        outState.putLong("mSponsorRecipesDownloadStartedAt", mSponsorRecipesDownloadStartedAt);
        outState.putLong("mFavoritesDownloadStartedAt", mFavoritesDownloadStartedAt);
        outState.putLong("mRatingsDownloadStartedAt", mRatingsDownloadStartedAt);

        outState.putInt("mPdpSettingsDownloadNextAt", mPdpSettingsDownloadNextAt);
        outState.putInt("mShallowRecipesDownloadNextAt", mShallowRecipesDownloadNextAt);
        outState.putInt("mDeepRecipesDownloadNextAt", mDeepRecipesDownloadNextAt);
        outState.putInt("mSponsorRecipesDownloadNextAt", mSponsorRecipesDownloadNextAt);
        outState.putInt("mFavoritesDownloadNextAt", mFavoritesDownloadNextAt);
        outState.putInt("mRatingsDownloadNextAt", mRatingsDownloadNextAt);
    }

    /**
     * Bundle getters return false or 0 for absent keys. If the bundle lacks these keys, every
     * interval becomes 0, and getNextRefreshInterval then yields 0, so isRefreshDue turns true as
     * soon as nothing is in progress.
     */
    public void restoreSaveInstanceState(Bundle saveInstanceState) {
        CustomLog.d(TAG, "restoreSaveInstanceState");
        mPdpSettingsDownloaded = saveInstanceState.getBoolean("mPdpSettingsDownloaded");
        mShallowRecipesDownloaded = saveInstanceState.getBoolean("mShallowRecipesDownloaded");
        mDeepRecipesDownloaded = saveInstanceState.getBoolean("mDeepRecipesDownloaded");
        mSponsorRecipesDownloaded = saveInstanceState.getBoolean("mSponsorRecipesDownloaded");
        mFavoritesDownloaded = saveInstanceState.getBoolean("mFavoritesDownloaded");
        mRatingsDownloaded = saveInstanceState.getBoolean("mRatingsDownloaded");

        mPdpSettingsDownloadInProgress = saveInstanceState.getBoolean("mPdpSettingsDownloadInProgress");
        mShallowRecipesDownloadInProgress = saveInstanceState.getBoolean("mShallowRecipesDownloadInProgress");
        mDeepRecipesDownloadInProgress = saveInstanceState.getBoolean("mDeepRecipesDownloadInProgress");
        mSponsorRecipesDownloadInProgress = saveInstanceState.getBoolean("mSponsorRecipesDownloadInProgress");
        mFavoritesDownloadInProgress = saveInstanceState.getBoolean("mFavoritesDownloadInProgress");
        mRatingsDownloadInProgress = saveInstanceState.getBoolean("mRatingsDownloadInProgress");

        gcmNotificationReceived = saveInstanceState.getBoolean("gcmNotificationReceived");

        mPdpSettingsDownloadStartedAt = saveInstanceState.getLong("mPdpSettingsDownloadStartedAt");
        mShallowRecipesDownloadStartedAt = saveInstanceState.getLong("mShallowRecipesDownloadStartedAt");
        mSyncDeepRecipesStartedAt = saveInstanceState.getLong("mSyncDeepRecipesStartedAt");
        mSponsorRecipesDownloadStartedAt = saveInstanceState.getLong("mSponsorRecipesDownloadStartedAt");
        mFavoritesDownloadStartedAt = saveInstanceState.getLong("mFavoritesDownloadStartedAt");
        mRatingsDownloadStartedAt = saveInstanceState.getLong("mRatingsDownloadStartedAt");

        mPdpSettingsDownloadNextAt = saveInstanceState.getInt("mPdpSettingsDownloadNextAt");
        mShallowRecipesDownloadNextAt = saveInstanceState.getInt("mShallowRecipesDownloadNextAt");
        mDeepRecipesDownloadNextAt = saveInstanceState.getInt("mDeepRecipesDownloadNextAt");
        mSponsorRecipesDownloadNextAt = saveInstanceState.getInt("mSponsorRecipesDownloadNextAt");
        mFavoritesDownloadNextAt = saveInstanceState.getInt("mFavoritesDownloadNextAt");
        mRatingsDownloadNextAt = saveInstanceState.getInt("mRatingsDownloadNextAt");
    }

    public void setGcmNotificationReceived(boolean flag) {
        gcmNotificationReceived = flag;
    }

    /**
     * The result is false while any download runs; otherwise a GCM notification forces true, or
     * elapsed time is compared with the smallest interval. Example: ratings failed, so the
     * interval is 2, and ratings started 90 s ago. Then 90000 < 120000, so the refresh is skipped
     * and the logged wait is 2 - 90000/60000 = 1 minute.
     */
    public boolean isRefreshDue() {
        boolean result = false;

        if (!isDownloadInProgress()) {
            if (gcmNotificationReceived) {
                result = true;
            } else {
                // Elapsed time is measured from the ratings start only. If ratings never started,
                // the start time is 0, elapsed time equals the current epoch time, and a refresh
                // is due.
                long elapsedTime = new Date().getTime() - mRatingsDownloadStartedAt;
                int nextRefreshInterval = getNextRefreshInterval();
                if (elapsedTime < (nextRefreshInterval * 60 * 1000)) {
                    // Integer division truncates to whole minutes, so the logged wait can be up to
                    // a minute too long.
                    long waitTime = nextRefreshInterval - elapsedTime / (60 * 1000);
                    CustomLog.d(TAG, "skipping refresh. Last ratings refresh was within " + nextRefreshInterval + " minutes next refresh will be after " + waitTime + " minutes");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Reports true while anything is still in progress. Once idle, it requires settings, shallow,
     * sponsor and deep downloads to have succeeded, plus favorites and ratings when the user is
     * signed in.
     */
    public boolean isDownloadCycleSuccess(boolean isSignedIn) {
        boolean result = true;
        if (!isDownloadInProgress()) {
            boolean baseFeedsSuccess = mPdpSettingsDownloaded
                    && mShallowRecipesDownloaded
                    && mSponsorRecipesDownloaded
                    && mDeepRecipesDownloaded;

            if (!baseFeedsSuccess) {
                result = false;
            } else if (isSignedIn && (!mFavoritesDownloaded || !mRatingsDownloaded)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns 0 while busy or after a GCM notification, and goes negative once the interval has
     * passed. Example: interval 10 and ratings started 3.5 minutes ago gives 10 - 3 = 7.
     */
    public int getNextRefreshAtMinutes() {
        int result = 0;
        if (!isDownloadInProgress() && !gcmNotificationReceived) {
            int nextRefreshInterval = getNextRefreshInterval();
            result = nextRefreshInterval - (int) ((new Date().getTime() - mRatingsDownloadStartedAt) / (60 * 1000));
        }
        return result;
    }

    /**
     * Minimum of the six per-feed intervals, capped at 10 by the starting value. A value below 10
     * only appears after a failure or a restore.
     */
    private int getNextRefreshInterval() {
        int nextRefreshInternal = 10;
        if (mPdpSettingsDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mPdpSettingsDownloadNextAt;
        }
        if (mShallowRecipesDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mShallowRecipesDownloadNextAt;
        }
        if (mSponsorRecipesDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mSponsorRecipesDownloadNextAt;
        }
        if (mDeepRecipesDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mDeepRecipesDownloadNextAt;
        }
        if (mFavoritesDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mFavoritesDownloadNextAt;
        }
        if (mRatingsDownloadNextAt < nextRefreshInternal) {
            nextRefreshInternal = mRatingsDownloadNextAt;
        }
        return nextRefreshInternal;
    }

    /**
     * Logs the current step whenever it returns true, so every refresh or success check made
     * during a cycle writes a log line.
     */
    public boolean isDownloadInProgress() {
        boolean result = mPdpSettingsDownloadInProgress
                || mShallowRecipesDownloadInProgress
                || mSponsorRecipesDownloadInProgress
                || mDeepRecipesDownloadInProgress
                || mFavoritesDownloadInProgress
                || mRatingsDownloadInProgress;

        if (result) {
            CustomLog.i(TAG, "data refresh in progress: " + getCurrentInProgressStep());
        }
        return result;
    }

    /**
     * Checks in a fixed order and reports only the first active step when several run at once;
     * returns "unknown" when none is active.
     */
    public String getCurrentInProgressStep() {
        String result = "unknown";
        if (mPdpSettingsDownloadInProgress) {
            result = "pdpSettings";
        } else if (mShallowRecipesDownloadInProgress) {
            result = "shallowRecipes";
        } else if (mSponsorRecipesDownloadInProgress) {
            result = "sponsoredRecipes";
        } else if (mDeepRecipesDownloadInProgress) {
            result = "deepRecipes";
        } else if (mFavoritesDownloadInProgress) {
            result = "favorites";
        } else if (mRatingsDownloadInProgress) {
            result = "ratings";
        }
        return result;
    }

    /**
     * Records the start time before raising the flag, so the completion timing and isRefreshDue
     * have a start point.
     */
    public void pdpSettingsDownloadStarted() {
        mPdpSettingsDownloadStartedAt = new Date().getTime();
        mPdpSettingsDownloadInProgress = true;
    }

    public void shallowRecipesDownloadStarted() {
        mShallowRecipesDownloadStartedAt = new Date().getTime();
        mShallowRecipesDownloadInProgress = true;
    }

    /**
     * Clears only the done flags. In-progress flags, intervals and start times stay as they are,
     * so a reset does not reschedule the next refresh.
     */
    public void resetRecipesDownloadState() {
        mPdpSettingsDownloaded = false;
        mShallowRecipesDownloaded = false;
        mSponsorRecipesDownloaded = false;
        mDeepRecipesDownloaded = false;
        mFavoritesDownloaded = false;
        mRatingsDownloaded = false;
    }

    public boolean isPdpSettingsDownloaded() {
        return mPdpSettingsDownloaded;
    }

    public boolean isShallowRecipesDownloaded() {
        return mShallowRecipesDownloaded;
    }

    public boolean isDeepRecipesDownloaded() {
        return mDeepRecipesDownloaded;
    }

    public boolean isSponsoredRecipesDownloaded() {
        return mSponsorRecipesDownloaded;
    }

    public boolean isFavoritesDownloaded() {
        return mFavoritesDownloaded;
    }

    public boolean isRatingsDownloaded() {
        return mRatingsDownloaded;
    }

    public void pdpSettingsDownloadCompleted(boolean isSuccess) {
        // Duration in milliseconds since the matching start, narrowed to int. It is meaningless if
        // no start was recorded, because the start time would then be 0.
        int totalTime = (int) (new Date().getTime() - mPdpSettingsDownloadStartedAt);
        CustomLog.i(TAG, "pdpSettingsDownloadCompleted() data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mPdpSettingsDownloadInProgress = false;
        mPdpSettingsDownloaded = isSuccess;
        mPdpSettingsDownloadNextAt = isSuccess ? 10 : 2;
    }

    public void shallowRecipesDownloadCompleted(boolean isSuccess) {
        int totalTime = (int) (new Date().getTime() - mShallowRecipesDownloadStartedAt);
        CustomLog.i(TAG, "shallowRecipesDownloadCompleted() data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mShallowRecipesDownloadInProgress = false;
        mShallowRecipesDownloaded = isSuccess;
        mShallowRecipesDownloadNextAt = isSuccess ? 10 : 2;
        // Only successful shallow and deep downloads update the slow-network flag, with thresholds
        // of 4 s and 30 s. Example: a shallow download taking 5200 ms sets the flag to slow, and a
        // later 3000 ms success sets it back.
        if (isSuccess) {
            setIfOnSlowNetwork(totalTime, 4000);
        }
    }

    public void syncDeepRecipesDownloadStarted() {
        mSyncDeepRecipesStartedAt = new Date().getTime();
        mDeepRecipesDownloadInProgress = true;
    }

    public void syncDeepRecipesDownloadCompleted(boolean isSuccess) {
        int totalTime = (int) (new Date().getTime() - mSyncDeepRecipesStartedAt);
        CustomLog.i(TAG, "syncDeepRecipesDownloadCompleted data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mDeepRecipesDownloadInProgress = false;
        mDeepRecipesDownloaded = isSuccess;
        mDeepRecipesDownloadNextAt = isSuccess ? 10 : 2;
        if (isSuccess) {
            setIfOnSlowNetwork(totalTime, 30000);
        }
    }

    public void sponsorRecipesDownloadCompleted(boolean isSuccess) {
        int totalTime = (int) (new Date().getTime() - mSponsorRecipesDownloadStartedAt);
        CustomLog.i(TAG, "sponsorRecipesDownloadCompleted() data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mSponsorRecipesDownloadInProgress = false;
        mSponsorRecipesDownloaded = isSuccess;
        mSponsorRecipesDownloadNextAt = isSuccess ? 10 : 2;
    }

    public void sponsorRecipesDownloadStarted() {
        mSponsorRecipesDownloadStartedAt = new Date().getTime();
        mSponsorRecipesDownloadInProgress = true;
    }

    public void favoritesDownloadStarted() {
        mFavoritesDownloadStartedAt = new Date().getTime();
        mFavoritesDownloadInProgress = true;
    }

    public void favoritesDownloadCompleted(boolean isSuccess) {
        CustomLog.i(TAG, "favoritesDownloadCompleted");
        int totalTime = (int) (new Date().getTime() - mFavoritesDownloadStartedAt);
        CustomLog.i(TAG, "favoritesDownloadCompleted data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mFavoritesDownloadInProgress = false;
        mFavoritesDownloaded = isSuccess;
        mFavoritesDownloadNextAt = isSuccess ? 10 : 2;
    }

    public void ratingsDownloadStarted() {
        mRatingsDownloadStartedAt = new Date().getTime();
        mRatingsDownloadInProgress = true;
    }

    /**
     * The ratings start time set by ratingsDownloadStarted is also the reference point for
     * isRefreshDue and getNextRefreshAtMinutes.
     */
    public void ratingsDownloadCompleted(boolean isSuccess) {
        CustomLog.d(TAG, "data refresh: ratingsDownloadCompleted");
        int totalTime = (int) (new Date().getTime() - mRatingsDownloadStartedAt);
        CustomLog.d(TAG, "ratingsDownloadCompleted data refresh completed (" + (isSuccess ? "success" : "fail") + ") in: " + totalTime + " ms");
        mRatingsDownloadInProgress = false;
        mRatingsDownloaded = isSuccess;
        mRatingsDownloadNextAt = isSuccess ? 10 : 2;
    }

    /**
     * Overwrites the application-wide flag on each call, so the most recent qualifying download
     * decides it.
     */
    private void setIfOnSlowNetwork(int totalTime, int threshold) {
        RealSimpleNttcApplication.getInstance().setCurrentNetConnectionSlow(totalTime > threshold);
    }

    /**
     * Example: constructed at T, this returns false at T+9m59s and true from T+10m on.
     */
    public boolean isDeepRecipeDownloadStartTimeElapsed() {
        final long currentSystemTime = new Date().getTime(); // epoch in milliseconds
        final long durationSinceStart = currentSystemTime - APPLICATION_STARTED_TIME;

        boolean result = durationSinceStart >= 10 * 60 * 1000; // 10mins in millisec
        return result;
    }

    public boolean isDeepRecipesDownloadInProgress() {
        return mDeepRecipesDownloadInProgress;
    }

    /**
     * True only when the flag is set and was set less than 60 minutes ago, so a true flag reads as
     * false an hour after setDeepRecipesBatchRetrieved(true) without further calls.
     */
    public boolean isDeepRecipesBatchRetrieved() {
        boolean result = true;

        boolean batchRetrievedInLast60 = false;
        if (mDeepRecipeBatchRetrievedAt != null) {
            long diffFromNow = new Date().getTime() - mDeepRecipeBatchRetrievedAt.getTime();
            batchRetrievedInLast60 = diffFromNow < (60 * 60 * 1000); // 60 min in millisec
        }
        result = mDeepRecipesBatchRetrieved && batchRetrievedInLast60;

        return result;
    }

    /**
     * Setting true stamps the current time, which starts a new 60-minute window; setting false
     * clears the timestamp.
     */
    public void setDeepRecipesBatchRetrieved(boolean deepRecipesBatchRetrieved) {
        this.mDeepRecipesBatchRetrieved = deepRecipesBatchRetrieved;
        if (mDeepRecipesBatchRetrieved) {
            mDeepRecipeBatchRetrievedAt = new Date();
        } else {
            mDeepRecipeBatchRetrievedAt = null;
        }
    }
}
