/*
 * Operations a store-specific purchase controller gives the app: setup state, subscribing and
 * restoring, querying the current subscription and product support, and taking activity results
 * back so a purchase flow can finish.
 */
package com.alralor.realsimple.nttc.inapp.common;

import android.content.Intent;

public interface PurchaseControllerInterface {
    public boolean isInitializing();

    public boolean isInitialized();

    public void close();

    public void restorePurchase();

    public PurchaseConstants.SubscriptionType getCurrentSubscription();

    public boolean isProductSupported(PurchaseConstants.SubscriptionType productType);

    public boolean isPurchaseProcessCanceled();

    public void subscribe(PurchaseConstants.SubscriptionType subscriptionType, int activityResultKey);

    public boolean onPurchaseResult(int requestCode, int resultCode, Intent data);
}
