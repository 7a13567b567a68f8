/*
 * Starts home as a store subscriber, dismisses the alert that start leaves up and opens the
 * overflow menu. Before sign-out, the app must be signed in, UNLOCK hidden and the sign-out item
 * visible. After running sign-out, all three must flip.
 */
package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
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
        HomeActivity home = AppHost.startHomeSubscribed().get();
        // Looked up once and checked both before and after sign-out, so the same view must change
        // its visibility.
        View unlock = home.findViewById(R.id.unlock_btn);
        // The subscribed start leaves an alert dialog showing; it is cancelled before the menu is
        // used.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Menu menu = AppHost.menu(home); // the overflow's menu
        assertTrue(RealSimpleNttcApplication.getInstance().isSignedIn());
        assertFalse(unlock.isShown());
        assertTrue(menu.findItem(R.id.registration_signout).isVisible());

        // performIdentifierAction returns true when the item was handled; no wait follows, so
        // sign-out must take effect before it returns.
        assertTrue(menu.performIdentifierAction(R.id.registration_signout, 0));
        assertFalse(RealSimpleNttcApplication.getInstance().isSignedIn());
        assertTrue(unlock.isShown());
        // The same menu object is checked, so the item's visibility must be updated in place.
        assertFalse(menu.findItem(R.id.registration_signout).isVisible());
    }
}
