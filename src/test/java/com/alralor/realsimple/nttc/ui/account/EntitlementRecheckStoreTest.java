package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J27, store branch: each return to the app past the check date asks the store again. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementRecheckStoreTest {

    @Test
    public void storeRecheckKeepsPaidUserAndSignsOutLapsedOne() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHomeSubscribed();
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        assertTrue(prefs.isStoreSignedIn());

        // the check date has come and the store still reports the subscription: a quiet week more
        prefs.setNextAuthDateMillis(System.currentTimeMillis() - 1000);
        home.pause().stop().restart().start().resume();
        assertTrue(AppHost.waitFor(() -> prefs.getNextAuthDateMillis() > System.currentTimeMillis(), 10000));
        assertNull(AccountHost.alertMessage());
        assertTrue(prefs.isStoreSignedIn());

        // the check date has come again and the store no longer reports it: signed out
        TestBilling.ownNothing();
        prefs.setNextAuthDateMillis(System.currentTimeMillis() - 1000);
        home.pause().stop().restart().start().resume();
        String lapsed = home.get().getString(R.string.error_verify_sub);
        assertTrue(AppHost.waitFor(() -> lapsed.equals(AccountHost.alertMessage()), 10000));
        AccountHost.tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
    }
}
