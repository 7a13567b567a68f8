/*
 * Callbacks through which a purchase controller reports to the app. They cover purchase and
 * restore success or failure (with store, user name, order ID, token and raw JSON), setup with an
 * already known subscription, blocking the UI with an optional message, user-facing messages, and
 * a missing billing service. GooglePurchaseController passes the device email as the user name and
 * may pass nulls to the failure callbacks.
 */
package com.alralor.realsimple.nttc.inapp.common;

public interface PurchaseListenerInterface {
    void onPurchaseSuccess(PurchaseConstants.SubscriptionType subscriptionType, PurchaseConstants.InAppStore store, String userName, String orderID, String token, String originalJSON);

    void onPurchaseRestored(PurchaseConstants.SubscriptionType subscriptionType, PurchaseConstants.InAppStore store, String userName, String orderID, String token, String originalJSON);

    void onPurchaseFailure(PurchaseConstants.InAppStore store, String userName, String orderID, String token, String originalJSON);

    void onPurchaseRestoreFailure(PurchaseConstants.InAppStore store, String userName, String orderID, String token, String originalJSON);

    void onPurchaseSetup(PurchaseConstants.SubscriptionType subscriptionType, PurchaseConstants.InAppStore store);

    void onBlockUI(boolean flag);

    void onBlockUI(boolean flag, String message);

    void onPurchaseMessage(String messsage);

    void onBillingServiceNotAvailable();
}
