package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared steps of the account tests: the device's store, the started app, dialogs. */
final class AccountHost {

    static final String EMAIL = "cook@example.com";
    static final String YEARLY_SKU = "standin.subscription.yearly";

    private AccountHost() {
    }

    /** What a device with the Play store has: its billing service and a Google account. */
    static void storeDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(billing);
        packages.addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
    }

    /**
     * Starts the app from the launcher and returns the home screen, once the start has loaded,
     * with its lifecycle for the tests that leave the app and come back.
     */
    static ActivityController<HomeActivity> home() throws Exception {
        AppHost.startServer();
        final Activity splash = AppHost.launch();
        assertTrue(AppHost.waitFor(splash::isFinishing, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home.get()).contains("Stand-in Seafood Co."), 30000));
        return home;
    }

    /** Taps the home screen's UNLOCK button and returns the pay wall it opens. */
    static Dialog payWall(HomeActivity home) throws Exception {
        tap(home.findViewById(R.id.unlock_btn));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view, then lets the main looper run what the tap posted. */
    static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog on the screen, or null when none shows. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a button of the alert dialog on the screen. */
    static void tapAlertButton(int which) {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }
}
