package com.alralor.realsimple.nttc.inapp.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * BILLING STAND-IN: part of the stand-in for the Play billing helper (see IabHelper). The
 * purchases owned, by SKU. An inventory the helper builds holds none; only tests add purchases,
 * through the package-private constructor and addPurchase, and hand the inventory to
 * IabHelper.setInventoryForTests.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns the purchase of the SKU, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Test-only.
     */
    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
