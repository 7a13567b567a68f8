/*
 * Counts runs in private shared preferences and, PROMPT_DELAY_MILLIS after startScheduledPrompts,
 * shows a rating dialog if the count has reached RUNS_BEFORE_PROMPT and no choice is stored. "Rate
 * now" and "No, thanks" store a done flag that blocks every later prompt, and "Rate now" also
 * opens the store page. "Later" resets the count to zero, so another full set of runs must pass.
 */
package com.alralor.sdk.appratings;

// Stands in for the maker's SDK "rate this app" prompter: it counts runs and, once enough have
// passed, offers a dialog whose positive button opens the app's store page.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppRatingsController {

    /** Runs counted before the first prompt, and again after "Later". */
    public static final int RUNS_BEFORE_PROMPT = 10;
    /** How long the screen is shown before the prompt appears. */
    public static final long PROMPT_DELAY_MILLIS = 5000L;

    private static final String PREFS_NAME = "com.alralor.sdk.appratings.AppRatingsController";
    private static final String KEY_RUN_COUNT = "runCount";
    private static final String KEY_DONE = "done";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AlertDialog mDialog;

    private final Runnable mPromptRunnable = new Runnable() {
        @Override
        public void run() {
            promptIfDue();
        }
    };

    public AppRatingsController(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void incrementRunCount() {
        mPrefs.edit().putInt(KEY_RUN_COUNT, mPrefs.getInt(KEY_RUN_COUNT, 0) + 1).commit();
    }

    /** Schedules the prompt; it shows only when the run count has reached the threshold. */
    public void startScheduledPrompts() {
        mHandler.removeCallbacks(mPromptRunnable);
        mHandler.postDelayed(mPromptRunnable, PROMPT_DELAY_MILLIS);
    }

    /** Cancels a scheduled prompt and closes one on screen. */
    public void stopScheduledPrompts() {
        mHandler.removeCallbacks(mPromptRunnable);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private void promptIfDue() {
        if (mPrefs.getBoolean(KEY_DONE, false)
                || mPrefs.getInt(KEY_RUN_COUNT, 0) < RUNS_BEFORE_PROMPT
                || mActivity.isFinishing()
                || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        CharSequence appName = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager());
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONE, true).commit();
                        openStorePage();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putInt(KEY_RUN_COUNT, 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONE, true).commit();
                    }
                })
                .show();
    }

    private void openStorePage() {
        String packageName = mActivity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app: the store's web page
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
