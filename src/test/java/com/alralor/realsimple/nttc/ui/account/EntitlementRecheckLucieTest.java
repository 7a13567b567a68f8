package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J27, sign-in branch: a token kept from an earlier run has expired (410), is refreshed once, and
 * the fresh token's entitlements hold no active subscription: the user is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementRecheckLucieTest {

    @Test
    public void tokenWithoutActiveSubscriptionSignsOut() throws Exception {
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        prefs.setLucieToken("c0ffee.earlierrun");
        prefs.setCommunityId("c0ffee");

        HomeActivity home = AppHost.startHome().get();
        String lapsed = home.getString(R.string.error_verify_sub);
        assertTrue(AppHost.waitFor(() -> lapsed.equals(AccountHost.alertMessage()), 10000));
        assertNull(prefs.getLucieToken());
        AccountHost.tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
    }
}
