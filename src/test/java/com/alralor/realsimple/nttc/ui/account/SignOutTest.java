package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: the overflow's sign-out ends a store subscriber's session and puts the home screen back to locked. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutLocksHomeAgain() throws Exception {
        AccountHost.storeDevice();
        TestBilling.own(AccountHost.YEARLY_SKU, "GPA.5555-6666", AccountHost.EMAIL);
        HomeActivity home = AccountHost.home().get();
        View unlock = home.findViewById(R.id.unlock_btn);
        AccountHost.tap(AccountHost.payWall(home).findViewById(R.id.tv_restore_purchases));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Menu menu = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu(); // the overflow's menu
        assertTrue(RealSimpleNttcApplication.getInstance().isSignedIn());
        assertFalse(unlock.isShown());
        assertTrue(menu.findItem(R.id.registration_signout).isVisible());

        assertTrue(menu.performIdentifierAction(R.id.registration_signout, 0));
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
        assertTrue(unlock.isShown());
        assertFalse(menu.findItem(R.id.registration_signout).isVisible());
    }
}
