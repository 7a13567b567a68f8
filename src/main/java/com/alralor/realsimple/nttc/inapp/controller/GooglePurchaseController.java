/*
 * Connects the app to Google Play subscriptions through IabHelper and reports each outcome to a
 * PurchaseListenerInterface. The constructor reads the current SKU codes and then calls
 * initialize. initialize checks for the billing service and a device email, seeds the subscriber
 * flags from saved preferences, and starts the asynchronous helper setup, which completes in
 * onIabSetupFinished. After setup, restorePurchase queries owned items and
 * onQueryInventoryFinished recomputes the flags. subscribe launches a purchase flow; the host
 * activity must pass its activity results to onPurchaseResult so that mPurchaseFinishedListener
 * receives the outcome. Every async path stops early once close has cleared mHelper.
 */
package com.alralor.realsimple.nttc.inapp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.inapp.common.PurchaseControllerInterface;
import com.alralor.realsimple.nttc.inapp.common.PurchaseListenerInterface;
import com.alralor.realsimple.nttc.inapp.google.util.IabHelper;
import com.alralor.realsimple.nttc.inapp.google.util.IabResult;
import com.alralor.realsimple.nttc.inapp.google.util.Inventory;
import com.alralor.realsimple.nttc.inapp.google.util.Purchase;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.util.OSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to IabHelper as both the setup listener and the inventory listener, so setup
 * results arrive in onIabSetupFinished and restore results arrive in onQueryInventoryFinished.
 */
public class GooglePurchaseController implements PurchaseControllerInterface, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {
    private static final String TAG = GooglePurchaseController.class.getSimpleName();

    // The helper object
    IabHelper mHelper;

    /**
     * Static, so all instances share it. initialize sets it to the device primary email. It is
     * sent as the developer payload on each purchase and reported as the user name in every
     * purchase callback.
     */
    protected static String PURCHASE_PAYLOAD_TAG = null;

    /**
     * Filled in by the constructor from the store settings' current SKU codes. A null here makes
     * isProductSupported return false and makes subscribe complain for that type.
     */
    protected String SKU_SUBS_YEARLY = null;
    protected String SKU_SUBS_MONTHLY = null;

    /**
     * Gates restorePurchase and subscribe. It is set by a successful onIabSetupFinished and also
     * by updateUi.
     */
    boolean mSetupComplete = false;

    /**
     * Cleared when setup finishes, whether it succeeded or not. It stays true if initialize throws
     * before the helper exists.
     */
    boolean mSetupInProgress = false;

    /**
     * Both subscriber flags start from saved preferences. They are then overwritten by inventory
     * queries and purchase results. Yearly takes precedence wherever both are read.
     */
    boolean mIsMonthlySubscriber = false;

    boolean mIsYearlySubscriber = false;

    protected Activity mActivity;

    protected PurchaseListenerInterface mPurchaseCallback;

    protected RSStoreSetting mStoreSettings = null;

    /**
     * Set only when a purchase flow fails. Nothing in this class clears it.
     */
    protected boolean mPurchaseCanceled = false;


    /**
     * Throws GooglePurchaseSetupException when the activity does not implement the listener
     * interface, and propagates any setup exception from initialize.
     */
    public GooglePurchaseController(Activity context, RSStoreSetting storeSettings, PurchaseListenerInterface callback) throws GooglePurchaseSetupException {
        mActivity = context;
        if (!(context instanceof PurchaseListenerInterface)) {
            String message = "context must implement interface: " + PurchaseListenerInterface.class.getSimpleName();
            Log.e(TAG, message);
            throw new GooglePurchaseSetupException(message);
        }
        mPurchaseCallback = callback;
        mStoreSettings = storeSettings;

        SKU_SUBS_YEARLY = mStoreSettings.getCurrentSkuCode(PurchaseConstants.SubscriptionType.YEARLY);
        SKU_SUBS_MONTHLY = mStoreSettings.getCurrentSkuCode(PurchaseConstants.SubscriptionType.MONTHLY);

        initialize();
    }


    /**
     * Checks billing availability first, then the device email. If either throws, no helper is
     * created and mHelper stays null, so restorePurchase does nothing and onPurchaseResult returns
     * false. The saved state is loaded before setup starts so that onIabSetupFinished can report
     * it.
     */
    public void initialize() throws GooglePurchaseSetupException {
        Log.d(TAG, "Starting setup.");
        mSetupInProgress = true;

        if (!isBillingAvailable(mActivity)) {
            throw new GooglePurchaseSetupException(GooglePurchaseSetupException.ERROR_CODE.BILLING_SERVICE_NOT_AVAILABLE);
        }
        PURCHASE_PAYLOAD_TAG = OSUtils.getDevicePrimaryEmail(mActivity);

        if (PURCHASE_PAYLOAD_TAG==null) {
            throw new GooglePurchaseSetupException(GooglePurchaseSetupException.ERROR_CODE.DEVICE_REGISTERED_EMAIL_NOT_AVAILABLE);
        }
        // restore current subscription state from local preferences
        restoreInAppState();

        Log.d(TAG, "Creating IAB helper.");
        // The fixed string from getAppKey is passed as the helper's second constructor argument.
        mHelper = new IabHelper(mActivity, getAppKey());

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(this);
    }

    public boolean isInitializing() {
        return mSetupInProgress;
    }

    public boolean isInitialized() {
        return mSetupComplete;
    }

    /**
     * Calling it again is a no-op because mHelper is already null. Pending helper callbacks see
     * the null and return.
     */
    public void close() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    /**
     * Does nothing, with no message, if the helper is missing or setup is incomplete. It queries
     * every configured SKU code for both types, yearly first, and not only the current ones. It
     * blocks the UI; onQueryInventoryFinished unblocks it through updateUi.
     */
    public void restorePurchase() {
        if (mHelper != null && mSetupComplete) {
            Log.d(TAG, "Setup successful. Querying inventory.");

            List<String> additionalSkuList = new ArrayList<String>();

            // add Yearly and Monthly subs skus
            List<String> skuCodeYearly = mStoreSettings.getSkuCodes(PurchaseConstants.SubscriptionType.YEARLY);
            List<String> skuCodeMonthly = mStoreSettings.getSkuCodes(PurchaseConstants.SubscriptionType.MONTHLY);
            additionalSkuList.addAll(skuCodeYearly);
            additionalSkuList.addAll(skuCodeMonthly);

            setWaitScreen(true, "restoring purchased items...");
            mHelper.queryInventoryAsync(true, additionalSkuList, this);
        }
    }

    /**
     * Returns YEARLY whenever the yearly flag is set, even if monthly is also set. Returns null,
     * not UNKNOWN, when neither flag is set.
     */
    public PurchaseConstants.SubscriptionType getCurrentSubscription() {
        return mIsYearlySubscriber ? PurchaseConstants.SubscriptionType.YEARLY : (mIsMonthlySubscriber ? PurchaseConstants.SubscriptionType.MONTHLY : null);
    }


    /**
     * On failure, setup stays incomplete. Response 3 triggers onBillingServiceNotAvailable, and
     * any other failure is shown through complain. On success, the subscription cached from
     * preferences is reported before any inventory query. Nothing is reported when neither flag is
     * set.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished.");
        mSetupInProgress = false;

        if (!result.isSuccess()) {
            // response code 3: billing unavailable
            if (result.getResponse() == 3) {
                mPurchaseCallback.onBillingServiceNotAvailable();
            } else {
                complain(result.getMessage());
            }
            return;
        }

        mSetupComplete = true;

        if (mIsYearlySubscriber || mIsMonthlySubscriber) {
            PurchaseConstants.SubscriptionType type = mIsYearlySubscriber ? PurchaseConstants.SubscriptionType.YEARLY : PurchaseConstants.SubscriptionType.MONTHLY;
            mPurchaseCallback.onPurchaseSetup(type, PurchaseConstants.InAppStore.GOOGLE);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            complain("Failed to query inventory: " + result);
            return;
        }
        Log.d(TAG, "Query inventory was successful.");

        /*
        * Check for items we own. Notice that for each purchase, we check
        * the developer payload to see if it's correct! See
        * verifyDeveloperPayload().
        */

        Purchase purchasedItem = null;
        // Checks all SKU codes configured for each type, so a purchase made under an earlier SKU
        // code still counts.
        List<String> yearlySkuList = mStoreSettings.getSkuCodes(PurchaseConstants.SubscriptionType.YEARLY);
        List<String> monthlySkuList = mStoreSettings.getSkuCodes(PurchaseConstants.SubscriptionType.MONTHLY);

        // Do we have the yearly subscription?
        for (String sku : yearlySkuList) {
            // The flag is reassigned for each owned SKU, and the loop stops at the first SKU whose
            // payload verifies. Example: list [A, B] where only B is owned with a valid payload. A
            // is skipped, B sets the flag and breaks, and purchasedItem is B.
            purchasedItem = inventory.getPurchase(sku);
            if (purchasedItem == null) {
                // do nothing
            } else {
                mIsYearlySubscriber = purchasedItem != null && verifyDeveloperPayload(purchasedItem);
                if (mIsYearlySubscriber) {
                    break;
                }
            }
        }
        Log.d(TAG, "User " + (mIsYearlySubscriber ? "has " : "does not have ") + PurchaseConstants.SubscriptionType.YEARLY.name() + " subscription.");

        // Do we have the monthly subscription?
        if (!mIsYearlySubscriber) {
            // This loop runs only when no yearly purchase verified. Otherwise the monthly flag
            // keeps whatever value it already had.
            for (String sku : monthlySkuList) {
                purchasedItem = inventory.getPurchase(sku);
                if (purchasedItem == null) {
                    // do nothing
                } else {
                    mIsMonthlySubscriber = purchasedItem != null && verifyDeveloperPayload(purchasedItem);
                    if (mIsMonthlySubscriber) {
                        break;
                    }
                }
            }
            Log.d(TAG, "User " + (mIsMonthlySubscriber ? "has " : "does not have ") + PurchaseConstants.SubscriptionType.MONTHLY.name() + " subscription.");
        }

        // Lifts the wait screen raised by restorePurchase.
        updateUi();

        // purchasedItem is the last item looked up. Its SKU is mapped back to a subscription type
        // through the store settings. On failure, only the payload tag is reported, with null
        // order ID, token and JSON.
        if ((mIsYearlySubscriber || mIsMonthlySubscriber) && purchasedItem != null) {
            PurchaseConstants.SubscriptionType subscriptionType = getSubscriptionTypeForSKU(purchasedItem.getSku());
            mPurchaseCallback.onPurchaseRestored(subscriptionType, PurchaseConstants.InAppStore.GOOGLE, PURCHASE_PAYLOAD_TAG, purchasedItem.getOrderId(), purchasedItem.getToken(), purchasedItem.getOriginalJson());
        } else {
            mPurchaseCallback.onPurchaseRestoreFailure(PurchaseConstants.InAppStore.GOOGLE, PURCHASE_PAYLOAD_TAG, null, null, null);
        }
        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    }

    @Override
    public boolean isProductSupported(PurchaseConstants.SubscriptionType productType) {
        // Only YEARLY and MONTHLY can map to a SKU, so RESTORE and UNKNOWN return false. So does a
        // type whose SKU code was not configured.
        String sku = getCurrentSKU(productType);
        return sku!=null;
    }

    @Override
    public boolean isPurchaseProcessCanceled() {
        return mPurchaseCanceled;
    }

    /**
     * Runs its checks in order and reports each problem through complain rather than by throwing.
     * An existing yearly subscription blocks both types. A monthly subscriber may still buy
     * yearly. Example: a monthly subscriber calling subscribe(YEARLY) launches the flow.
     * activityResultKey becomes the request code that onPurchaseResult later matches.
     */
    public void subscribe(PurchaseConstants.SubscriptionType subscriptionType, int activityResultKey) {
        String playStoreSku = getCurrentSKU(subscriptionType);
        if (playStoreSku == null) {
            complain("Invalid setup. Please contact customer service");
        } else if (!mSetupComplete) {
            complain("setup not complete. Please retry");
        } else if (!mHelper.subscriptionsSupported()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
        } else {
            if (PURCHASE_PAYLOAD_TAG == null) {
                complain("Please login to your Google Play store account");
            }
            if (mIsYearlySubscriber) {
                complain("You already have yearly subscription");
            } else if (mIsMonthlySubscriber && subscriptionType == PurchaseConstants.SubscriptionType.MONTHLY) {
                complain("You already have monthly subscription");
            } else {
                setWaitScreen(true, "Purchasing...");

                Log.d(TAG, "Launching purchase flow for monthly subscription.");
                // The payload tag goes along as the developer payload, which
                // verifyDeveloperPayload checks when the purchase comes back.
                mHelper.launchSubscriptionPurchaseFlow(mActivity, playStoreSku, activityResultKey,
                                                       mPurchaseFinishedListener, PURCHASE_PAYLOAD_TAG);
            }
        }
    }

    /**
     * Accepts a purchase only if its payload equals one of the account names on the device. For
     * example, a payload matching a registered email passes, and a null payload fails.
     */
    boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        List<String> allPossibleAccounts = OSUtils.getAccountNames(mActivity);

        // ensure payload contains a registered account
        return payload != null && allPossibleAccounts.contains(payload);
    }

    /**
     * Meant to be called from the host activity's result handling. Returns true when the helper
     * consumed the result, and false once the helper is gone or was never created.
     */
    @Override
    public boolean onPurchaseResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return mHelper == null ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also marks setup complete, so a finished restore or purchase leaves restorePurchase and
     * subscribe enabled.
     */
    public void updateUi() {
        mSetupComplete = true;

        setWaitScreen(false);
    }

    void setWaitScreen(boolean set) {
        mPurchaseCallback.onBlockUI(set);
    }

    void setWaitScreen(boolean set, String message) {
        mPurchaseCallback.onBlockUI(set, message);
    }



    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Any failed result, not only a user cancel, sets mPurchaseCanceled. A failed payload
        // check unblocks the UI but leaves that flag unchanged. In both cases no success or
        // failure callback is sent.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchaseItem) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchaseItem);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                mPurchaseCanceled = true;
                complain(result.getMessage());
                setWaitScreen(false);
                return;
            } else if (!verifyDeveloperPayload(purchaseItem)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            updateUi();
            // Compares only against the current SKU codes. An unmatched SKU leaves the flags as
            // they were, so onPurchaseFailure is reported unless a flag was already set.
            if (purchaseItem.getSku().equals(SKU_SUBS_MONTHLY)) {
                Log.d(TAG, SKU_SUBS_MONTHLY + " subscription purchased.");
                mIsMonthlySubscriber = true;
            }

            if (purchaseItem.getSku().equals(SKU_SUBS_YEARLY)) {

                Log.d(TAG, SKU_SUBS_YEARLY + " subscription purchased.");
                mIsYearlySubscriber = true;
            }
            if (mIsYearlySubscriber || mIsMonthlySubscriber) {
                // Yearly is preferred. Example: a monthly subscriber who buys the yearly SKU has
                // both flags set, and the type is looked up from the yearly SKU code.
                PurchaseConstants.SubscriptionType subscriptionType = getSubscriptionTypeForSKU(mIsYearlySubscriber ? SKU_SUBS_YEARLY : SKU_SUBS_MONTHLY);
                mPurchaseCallback.onPurchaseSuccess(subscriptionType, PurchaseConstants.InAppStore.GOOGLE, PURCHASE_PAYLOAD_TAG, purchaseItem.getOrderId(), purchaseItem.getToken(), purchaseItem.getOriginalJson());
            } else {
                mPurchaseCallback.onPurchaseFailure(PurchaseConstants.InAppStore.GOOGLE, PURCHASE_PAYLOAD_TAG, purchaseItem.getOrderId(), purchaseItem.getToken(), purchaseItem.getOriginalJson());
            }
        }
    };


    /**
     * Logs the message and forwards it to the listener. It does not lift the wait screen; the
     * callers that need it do that separately.
     */
    void complain(String message) {
        Log.e(TAG, "**** in-app purchase Error: " + message);
        mPurchaseCallback.onPurchaseMessage(message);
    }


    /**
     * Returns the fixed string that initialize passes to the IabHelper constructor.
     */
    private String getAppKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjiipYM8L02g7n36r4fMg5Ph6uRncxipmJqEnxntKwrsvwT5UypKfVNH4Jurn4l2rLYYpO98RhSrb3fGB9W1S/kT7lFvD6soOCXThfEAG295p62Ha0HA95s6VJAt7p3VNXodVDHrsqs5IKSk3iSamHXkf08vsWNIMKdsExZ7qhfwJm7n6ZxTdcVYgLB932sPXf2NH0oN1UBBZZmhHEz+3XIORg4SjpI/7xAcr3xRXNcoPwjbWmefu7gMlEhwVWN6HpZm4BYg5GA0nr0r6FGyUNKzQ+uaRc7oQziy1clplnx/42k3MbILs1O9OjDp7u8eWgELbnWWMXwIh0lvFMUfVCQIDAQAB";
    }

    /**
     * RESTORE and UNKNOWN fall through to null. A null argument throws NullPointerException at the
     * switch.
     */
    private String getCurrentSKU(PurchaseConstants.SubscriptionType subscriptionType) {
        String sku = null;
        switch (subscriptionType) {
            case YEARLY:
                sku = SKU_SUBS_YEARLY;
                break;
            case MONTHLY:
                sku = SKU_SUBS_MONTHLY;
                break;
            default:
                break;
        }
        return sku;
    }

    /**
     * Delegates to the store settings, which also cover the older SKU codes used in restore.
     */
    private PurchaseConstants.SubscriptionType getSubscriptionTypeForSKU(String sku) {
        return mStoreSettings.getSubscriptionTypeForSku(sku);
    }

    /**
     * Only sets flags to true. Any other saved value leaves both flags false.
     */
    private void restoreInAppState() {
        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
        PurchaseConstants.SubscriptionType subscriptionType = userPreferences.getStoreSubscriptionType();
        if (subscriptionType == PurchaseConstants.SubscriptionType.YEARLY) {
            mIsYearlySubscriber = true;
        } else if (subscriptionType == PurchaseConstants.SubscriptionType.MONTHLY) {
            mIsMonthlySubscriber = true;
        }
    }

    /**
     * Reports whether any installed service answers the in-app billing bind intent. A null or
     * empty result means billing is unavailable. It is static, so it can be checked before
     * constructing a controller.
     */
    public static boolean isBillingAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> resolvedList = packageManager.queryIntentServices(serviceIntent, 0);

        return !(resolvedList == null || resolvedList.size() <= 0);

    }
}
