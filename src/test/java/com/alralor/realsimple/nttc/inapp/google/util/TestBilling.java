package com.alralor.realsimple.nttc.inapp.google.util;

import org.json.JSONObject;

/** Test-only: makes the billing stand-in's inventory hold one paid subscription, or none. */
public final class TestBilling {

    private TestBilling() {
    }

    /** The store then reports the SKU as owned, bought with the given order id by the given account. */
    public static void own(String sku, String orderId, String accountEmail) throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase(new JSONObject().put("productId", sku).put("orderId", orderId)
                .put("purchaseToken", "token-" + orderId).put("developerPayload", accountEmail).toString()));
        IabHelper.setInventoryForTests(inventory);
    }

    /** The store then reports no purchase, as the stand-in does by itself. */
    public static void ownNothing() {
        IabHelper.setInventoryForTests(null);
    }
}
