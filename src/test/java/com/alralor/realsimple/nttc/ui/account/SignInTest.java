/*
 * Goes from the home screen's pay wall to the sign-in page, which must be a LoginActivity, and
 * submits an account that has no subscription. It waits for the inactive-subscription alert. It
 * then checks that no token was kept, that the app is not signed in and that the sign-in page
 * stays open.
 */
package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: Sign in on the pay wall opens the sign-in page; an account without a subscription stays locked. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInWithoutSubscriptionStaysLocked() throws Exception {
        HomeActivity home = AppHost.startHome().get();
        AppHost.tap(AppHost.payWall(home).findViewById(R.id.b_sign_in));
        // follow returns the activity the home screen started after the Sign in tap.
        Activity login = AppHost.follow(home);
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.etUsername)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("basil2go");
        // The answer comes back asynchronously, so the assertions below wait on the alert rather
        // than checking right away.
        AppHost.tap(login.findViewById(R.id.ibLogin));

        String locked = login.getString(R.string.subscription_inactive_message);
        assertTrue(AppHost.runUntil(() -> locked.equals(AccountHost.alertMessage()), 10000));
        // No token is kept for an account without an active subscription, which is why isSignedIn
        // stays false.
        assertNull(ServiceFactory.getUserPreferences().getLucieToken());
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
        // On this outcome the sign-in page is not finished, so the user remains on it.
        assertFalse(login.isFinishing());
    }
}
