/*
 * Splash screen that opens the home screen exactly once, either when a 3-second countdown ends or
 * when RecipeDownloadService reports on the settings download. onStart starts the timer, registers
 * one local broadcast receiver for four downloader actions, and binds the service; once connected,
 * the binder is asked for settings and the outcome arrives as broadcasts routed to the onPdp*
 * handlers. onStop undoes all three. mHomePageStarted ensures that whichever path arrives first
 * navigates and any later one is ignored. onNoNetwork and onPdpSettingsDownLoadStart are empty
 * hooks that subclasses can override.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadService;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class SplashActivity extends Activity {
    protected static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Built once in onCreate and reused for every bind in onStart.
     */
    protected Intent mRecipeDownloadServiceIntent;
    /**
     * Set on the first navigation and never cleared, so later timer or broadcast triggers do
     * nothing.
     */
    protected boolean mHomePageStarted;
    /**
     * Holds the running countdown, or null once it has finished or onStop has cancelled it.
     */
    protected CountDownTimer mTimer;
    protected RealSimpleNttcApplication mApplication =
            RealSimpleNttcApplication.getInstance();

    // download service
    protected ServiceConnection mDownloadServiceConnection = null;
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    protected RecipeDownloadService.RecipeDownloadServiceBinder mDownloadServiceBinder;
    protected RecipeDownloadSessionState mRecipeDownloadSessionState = null;
    /**
     * A new receiver is created on each onStart; unregistering in onStop removes that latest
     * instance.
     */
    protected BroadcastReceiver mDownloadServiceReceiver = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        mRecipeDownloadSessionState = RecipeDownloadSessionState.getInstance();

        // create an intent to start the Recipe Download Service
        mRecipeDownloadServiceIntent = new Intent(getApplicationContext(), RecipeDownloadService.class);

        // Created once so that the same connection object is passed to both bindService and
        // unbindService, which must match.
        mDownloadServiceConnection = createDownloadServiceConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer starts before the receivers and the binding, so a fallback exists even if the
        // service never answers.
        initialize();

        setupBroadcastReceivers(true);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(mRecipeDownloadServiceIntent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingHelper.startTracking(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingHelper.stopTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending countdown so it cannot open the home screen after the activity has
        // stopped.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        unbindService(mDownloadServiceConnection);
        setupBroadcastReceivers(false);
    }

    protected void initialize() {

        // post a timer
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 3000 ms total with 1000 ms ticks; onTick is empty, so only onFinish has an
                // effect.
                int startAt = 3000;
                mTimer = new CountDownTimer(startAt, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        mTimer = null;
                        startHomeActivity();
                    }

                };
                mTimer.start();
            }
        });

    }

    protected void startHomeActivity() {
        // Stops a pending countdown when a download result arrives first; mTimer keeps its
        // reference, and onStop's second cancel is harmless.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The first caller wins; isFinishing also blocks navigation from a splash that is already
        // closing.
        if (!mHomePageStarted && !isFinishing()) {
            mHomePageStarted = true;
            NavigationUtil.startHomeActivity(this, null);
            finish();
        }
    }

    protected void onPdpSettingsDownLoadStart(final Intent intent) {

    }

    protected void onPdpSettingsDownLoadSuccess(Intent intent) {
        CustomLog.d(TAG, "Data refresh: onPdpSettingsDownLoadSuccess: calling startHomeActivity");
        startHomeActivity();
    }

    protected void onPdpSettingsDownLoadFailure(Intent intent) {
        CustomLog.w(TAG, " Data refresh: onPdpSettingsDownLoadFailure: "
                + "settings loaded from cache and calling startHomeActivity");

        String recipeDownloadBaseUrl = ServiceConstants.getInstance().getRecipeDynamicBaseUrl();
        // With no cached base URL, control goes to onNoNetwork, which does nothing in this class;
        // the still-running timer then opens the home screen after 3 seconds.
        if (recipeDownloadBaseUrl == null || recipeDownloadBaseUrl.isEmpty()) {
            // no valid info from the cache
            onNoNetwork(intent);
        } else {
            startHomeActivity();
        }
    }

    protected BroadcastReceiver createDownloadBroadCastReceiver() {

        BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                try {
                    String action = intent.getAction();
                    // Unrecognised actions fall through and are ignored.
                    if ("com.alralor.realsimple.nttc.downloader.no_network".equals(action)) {
                        onNoNetwork(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.started".equals(action)) {
                        onPdpSettingsDownLoadStart(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.success".equals(action)) {
                        onPdpSettingsDownLoadSuccess(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.failed".equals(action)) {
                        onPdpSettingsDownLoadFailure(intent);
                    }

                }
                catch (Exception ignore) {
                    CustomLog.e(TAG, "onReceive has error " + ignore.getMessage());
                }
            }
        };
        return downloadServiceReceiver;
    }

    protected void setupBroadcastReceivers(boolean register) {
        CustomLog.d(TAG, ": setupBroadcastReceivers: " + register);
        if (register) {
            mDownloadServiceReceiver = createDownloadBroadCastReceiver();
            // The same receiver is registered under four separate filters; a single
            // unregisterReceiver call removes all of them.
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.no_network"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.started"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.success"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.failed"));
            CustomLog.d(TAG, ": BroadcastReceiver mDownloadServiceReceiver registered for data refresh");
        }
        else {
            // Wrapped in try so that a failure to unregister is only logged and onStop continues.
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadServiceReceiver);
                CustomLog.d(TAG, ": BroadcastReceiver mDownloadServiceReceiver unregisterReceiver success "
                        + "for data refresh");
            }
            catch (Exception ignore) {
                CustomLog.w(TAG, ": BroadcastReceiver mDownloadServiceReceiver unregisterReceiver for " +
                        "data refresh failed: " + ignore.getMessage());
            }
        }
    }

    protected void onNoNetwork(final Intent intent) {
    };

    protected ServiceConnection createDownloadServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder service) {

                // Casts to the service's binder type, then asks for settings; the result comes
                // back as the broadcasts handled above.
                mDownloadServiceBinder = (RecipeDownloadService.RecipeDownloadServiceBinder) service;
                mDownloadServiceBinder.getPdpSettings();
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                mDownloadServiceBinder = null;
            }
        };
    }

}
