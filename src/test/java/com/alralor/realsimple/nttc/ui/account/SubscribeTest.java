/*
 * Sets up the store device, starts home and taps Monthly on the pay wall, which must end in an
 * unpaid purchase. It waits for the "No purchase was made" alert, then checks that the app is not
 * signed in and that UNLOCK is still shown.
 */
package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: Monthly on the pay wall runs the store's purchase flow, which ends unpaid: the user stays locked. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Test
    public void monthlyPurchaseEndsUnpaid() throws Exception {
        // Set before startHome so the store state is ready when the purchase flow runs.
        TestBilling.storeDevice();
        HomeActivity home = AppHost.startHome().get();
        AppHost.tap(AppHost.payWall(home).findViewById(R.id.b_purchase_monthly));

        // String.valueOf turns a missing alert (null) into "null", so contains simply fails and
        // polling continues.
        assertTrue(AppHost.waitFor(() -> String.valueOf(AccountHost.alertMessage()).contains("No purchase was made"), 5000));
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
        // UNLOCK still showing confirms the home screen remains locked.
        assertTrue(home.findViewById(R.id.unlock_btn).isShown());
    }
}
