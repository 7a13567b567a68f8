package com.alralor.realsimple.nttc.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alralor.realsimple.nttc.AppHost;

import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the account tests: the alert dialogs. */
final class AccountHost {

    private AccountHost() {
    }

    /** The message of the alert dialog on the screen, or null when none shows. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a button of the alert dialog on the screen. */
    static void tapAlertButton(int which) {
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }
}
