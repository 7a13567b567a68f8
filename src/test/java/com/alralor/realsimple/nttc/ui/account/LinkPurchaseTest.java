package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J23: a restored store purchase is linked to a new sign-in account made for the store e-mail;
 * J28: on the next start the app finds that e-mail is a customer now.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPurchaseTest {

    @Test
    public void restoredPurchaseLinksToNewAccount() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHomeSubscribed();
        assertEquals("You have successfully restored YEARLY subscription", AccountHost.alertMessage());
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        assertFalse(prefs.isLucieAccountVerified());

        // OK offers an account for the store e-mail; the user gives it a password
        AccountHost.tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestBilling.EMAIL, ((EditText) account.findViewById(R.id.registration_dialog_account_username)).getText().toString());
        // a password against the rule keeps the dialog open and shows the rule's line
        ((EditText) account.findViewById(R.id.registration_dialog_account_password)).setText("abc");
        AppHost.tap(account.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(account.isShowing());
        assertTrue(account.findViewById(R.id.registration_invalid_format_status).isShown());
        ((EditText) account.findViewById(R.id.registration_dialog_account_password)).setText("basil2go");
        AppHost.tap(account.getButton(AlertDialog.BUTTON_POSITIVE));

        assertTrue(AppHost.runUntil(() -> prefs.isCommunitySignedIn(), 10000));
        assertNotNull(prefs.getCommunityId());
        assertEquals(TestBilling.EMAIL, prefs.getLoginUsername());
        assertEquals("cook", prefs.getLucieSubscriberId());
        assertTrue(prefs.isStoreSignedIn());

        home.recreate();
        assertTrue(AppHost.runUntil(() -> prefs.isLucieAccountVerified(), 10000));
    }
}
