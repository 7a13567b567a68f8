package com.alralor.realsimple.nttc.inapp.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * BILLING STAND-IN: this replaces the Play in-app billing (v3) helper; it binds no billing service
 * and talks to no store. Setup succeeds, an inventory query answers with an inventory that holds no
 * purchase, and a purchase flow ends unpaid, with a user-cancelled failure delivered to the
 * purchase listener. Every listener is called later on the main thread, as the real helper's
 * asynchronous calls are.
 *
 * Only tests can make the app see a purchase: a test in this package builds an Inventory, adds a
 * Purchase to it and passes it to setInventoryForTests; queries then answer with it. No app code
 * calls that hook, and no purchase flow ever adds to it.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Billing response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Test-only seam: when set, inventory queries answer with this inventory instead of an empty
     * one.
     */
    private static Inventory sInventoryForTests = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    /**
     * The purchase flow in progress: its request code and listener, until its result is
     * delivered.
     */
    private int mPurchaseRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The stand-in verifies no signatures, so the store's public key is not kept.
        logDebug("IAB helper created (billing stand-in).");
    }

    /**
     * Test-only: makes inventory queries answer with the given inventory; null restores the empty
     * inventory.
     */
    static void setInventoryForTests(Inventory inventory) {
        sInventoryForTests = inventory;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Completes setup; the listener hears success on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                mSetupDone = true;
                logDebug("Setup successful.");
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        checkSetupDone("subscriptionsSupported");
        return true;
    }

    /**
     * Answers on the main thread with the owned purchases: none, unless a test set an inventory.
     * The SKU details arguments change nothing here.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        logDebug("Querying owned items.");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed || listener == null) {
                    return;
                }
                Inventory inventory = (sInventoryForTests != null) ? sInventoryForTests : new Inventory();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Starts a subscription purchase that ends without payment: the listener hears a
     * user-cancelled failure and no purchase, on the main thread, or at once from
     * handleActivityResult if a result for the same request code arrives first.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + " (billing stand-in: nothing is bought).");
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishPurchaseFlow(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No purchase was made."));
            }
        });
    }

    /**
     * Returns true, and ends the purchase flow in progress unpaid, when the result is for its
     * request code; returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        logDebug("handleActivityResult: resultCode=" + resultCode);
        int response = (resultCode == Activity.RESULT_OK) ? BILLING_RESPONSE_RESULT_ERROR : BILLING_RESPONSE_RESULT_USER_CANCELED;
        finishPurchaseFlow(new IabResult(response, "No purchase was made."));
        return true;
    }

    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        mPurchaseRequestCode = -1;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A description of a response code, for example "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        String desc;
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                desc = "OK";
                break;
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                desc = "User Canceled";
                break;
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                desc = "Service Unavailable";
                break;
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                desc = "Billing Unavailable";
                break;
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                desc = "Item Unavailable";
                break;
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                desc = "Developer Error";
                break;
            case BILLING_RESPONSE_RESULT_ERROR:
                desc = "Error";
                break;
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                desc = "Item Already Owned";
                break;
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                desc = "Item Not Owned";
                break;
            default:
                desc = "Unknown Response";
                break;
        }
        return code + ":" + desc;
    }

    private void finishPurchaseFlow(IabResult result) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mPurchaseRequestCode = -1;
        if (listener != null && !mDisposed) {
            logDebug("Purchase finished: " + result);
            listener.onIabPurchaseFinished(result, null);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IAB helper was disposed.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
