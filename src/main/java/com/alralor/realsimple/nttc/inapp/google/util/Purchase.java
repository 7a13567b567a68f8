package com.alralor.realsimple.nttc.inapp.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BILLING STAND-IN: part of the stand-in for the Play billing helper (see IabHelper). One owned
 * subscription, read from the purchase data JSON the Play store returns (productId, orderId,
 * purchaseToken, developerPayload). Only tests create purchases: the constructor is package-private
 * and nothing in the app calls it.
 */
public class Purchase {

    private final String mOriginalJson;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * Test-only: builds a purchase from its purchase data JSON.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId", null);
        mOrderId = json.optString("orderId", null);
        mToken = json.optString("purchaseToken", json.optString("token", null));
        mDeveloperPayload = json.optString("developerPayload", null);
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
