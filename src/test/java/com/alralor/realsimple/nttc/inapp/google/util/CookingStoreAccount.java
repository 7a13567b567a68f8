package com.alralor.realsimple.nttc.inapp.google.util;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-only device state for a store subscriber: a Google account on the device, the Play billing
 * service installed, and the billing stand-in's inventory owning the yearly subscription bought by
 * that account. The app itself still has to restore it through its own purchase path.
 */
public final class CookingStoreAccount {

    public static final String EMAIL = "cook@example.com";

    private CookingStoreAccount() {
    }

    public static void ownYearlySubscription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account(EMAIL, "com.google"));

        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND"), billing);

        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("{\"productId\":\"standin.subscription.yearly\","
                + "\"orderId\":\"GPA.1234-5678-9012\",\"purchaseToken\":\"standin-token\","
                + "\"developerPayload\":\"" + EMAIL + "\"}"));
        IabHelper.setInventoryForTests(inventory);
    }
}
