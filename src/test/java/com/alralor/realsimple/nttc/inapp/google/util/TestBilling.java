package com.alralor.realsimple.nttc.inapp.google.util;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test-only device and store state: the Play store's billing service and a Google account on the
 * device, and the billing stand-in's inventory holding the yearly subscription, or none. The app
 * itself still has to restore a subscription through its own purchase path.
 */
public final class TestBilling {

    /** The device's Google account, which bought the subscription. */
    public static final String EMAIL = "cook@example.com";

    private TestBilling() {
    }

    /** What a device with the Play store has: its billing service and a Google account. */
    public static void storeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(billing);
        packages.addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
    }

    /** The store then reports the yearly subscription as owned, bought by the device's account. */
    public static void ownYearly() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase(new JSONObject().put("productId", "standin.subscription.yearly")
                .put("orderId", "GPA.1234-5678-9012").put("purchaseToken", "standin-token")
                .put("developerPayload", EMAIL).toString()));
        IabHelper.setInventoryForTests(inventory);
    }

    /** The store then reports no purchase, as the stand-in does by itself. */
    public static void ownNothing() {
        IabHelper.setInventoryForTests(null);
    }
}
