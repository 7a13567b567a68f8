/*
 * Opens the pay wall from the home screen and reads its controls. Both purchase buttons must show
 * the store's prices, and the restore and sign-in choices must be visible. Tapping Cancel must
 * then dismiss the dialog.
 */
package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the home screen's UNLOCK opens the pay wall with the store's prices; Cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class PayWallTest {

    @Test
    public void unlockShowsStorePricesAndCancelCloses() throws Exception {
        Dialog payWall = AppHost.payWall(AppHost.startHome().get());
        // Each expected label joins the price, "/ " and the subscription type name, e.g. "$19.99"
        // and YEARLY give "$19.99/ YEARLY".
        assertEquals("$19.99/ YEARLY", ((Button) payWall.findViewById(R.id.b_purchase_yearly)).getText().toString());
        assertEquals("$1.99/ MONTHLY", ((Button) payWall.findViewById(R.id.b_purchase_monthly)).getText().toString());
        // Restore and Sign in must be offered alongside the two purchases.
        assertTrue(payWall.findViewById(R.id.tv_restore_purchases).isShown());
        assertTrue(payWall.findViewById(R.id.b_sign_in).isShown());

        AppHost.tap(payWall.findViewById(R.id.b_cancel));
        assertFalse(payWall.isShowing());
    }
}
