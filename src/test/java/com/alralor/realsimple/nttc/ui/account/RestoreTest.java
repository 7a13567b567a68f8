/*
 * Sets up the store device before starting home, taps Restore on the pay wall and waits for the
 * failure alert. It then checks that the app is not signed in and that the home screen still
 * offers UNLOCK.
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

/** J22: Restore on the pay wall asks the store, which reports no purchase: the app says so and stays locked. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void restoreWithoutPurchaseStaysLocked() throws Exception {
        // Set before startHome so the store state is in place when the home screen and its pay
        // wall come up.
        TestBilling.storeDevice();
        HomeActivity home = AppHost.startHome().get();
        AppHost.tap(AppHost.payWall(home).findViewById(R.id.tv_restore_purchases));

        // String.valueOf turns a null message (no dialog shown yet) into "null", so the wait keeps
        // polling instead of throwing.
        assertTrue(AppHost.waitFor(() -> String.valueOf(AccountHost.alertMessage()).startsWith("Could not restore subscription"), 5000));
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
        // The UNLOCK button staying visible shows the home screen is still locked.
        assertTrue(home.findViewById(R.id.unlock_btn).isShown());
    }
}
