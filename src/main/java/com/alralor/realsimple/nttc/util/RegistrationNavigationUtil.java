/*
 * Routes the user to sign-in, in-app web pages and purchase flows, and owns one shared
 * unlock-content dialog. Each launcher first checks network reachability and shows an offline
 * error instead of starting anything when there is none. An Integer in the extras under
 * "ActivityForResultRequest.key" decides whether an activity is started for a result with that
 * request code or started plainly. popupUnlockContentDialog builds the dialog once and keeps it in
 * a static field until it is dismissed. Its buttons either start the purchase flow with the chosen
 * subscription type or start login for a result, and the deep-link entry point opens the dialog
 * and then clicks one of those buttons in code.
 */
package com.alralor.realsimple.nttc.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSku;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.activity.BaseActivity;
import com.alralor.realsimple.nttc.ui.activity.LoginActivity;
import com.alralor.realsimple.nttc.ui.activity.WebPageActivity;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.sdk.util.NetworkUtils;

public class RegistrationNavigationUtil {

    private static final String TAG = RegistrationNavigationUtil.class.getCanonicalName();
    private static IUserPreferences mUserPreferences = ServiceFactory.getUserPreferences();
    /**
     * Holds the single unlock-content dialog between calls; null means none is built, so the next
     * popupUnlockContentDialog builds a new one bound to the activity it is given.
     */
    private static Dialog sDialog = null;

    public static void startLoginActivity(final BaseActivity ctx, final Bundle extras) {
        if (!NetworkUtils.isNetworkReachable(ctx)) {
            MessageHelper.showOfflineError(ctx);
        } else {
            Intent intent = new Intent(ctx, LoginActivity.class);
            Integer resultActivityCode = null;
            if (extras != null) {
                // The cast assumes the value under this key is an Integer or absent; a missing key
                // leaves the code null, which picks a plain start, while a value of another type
                // would throw ClassCastException.
                resultActivityCode = (Integer) extras.get("ActivityForResultRequest.key");
            }
            // With a request code the result returns to ctx's onActivityResult, e.g. the LOGIN
            // code that the dialog's sign-in button puts in the extras.
            if (resultActivityCode != null) {
                ctx.startActivityForResult(intent, resultActivityCode);
            } else {
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Starts either the TCS web purchase page
     * or
     * the in-app purchase flow of the activity
     *
     * @param ctx - current Activity
     */
    @SuppressWarnings("unused")
    public static void startPurchaseActivity(final BaseActivity ctx, final Bundle bundle) {
        if (!NetworkUtils.isNetworkReachable(ctx)) {
            MessageHelper.showOfflineError(ctx);
        } else {
            final boolean tcsPurchaseImplemented = false;
            if (tcsPurchaseImplemented) {
                final String purchaseWebUrl = null;
                startWebPageWithUrl(purchaseWebUrl, bundle, ctx);
            } else {
                final boolean googlePurchaseImplemented = true;
                if (googlePurchaseImplemented) {
                    // The bundle is passed on unchanged to the activity's own purchase flow; when
                    // it comes from the dialog it carries the chosen subscription type's ordinal.
                    ctx.startPurchase(bundle, false);
                } else {
                    MessageHelper.show(ctx, "Coming Soon", "Purchase feature will be available soon");
                }
            }
        }
    }

    public static void startRegistrationActivity(final BaseActivity ctx, final Bundle extras) {
        // The URL comes from a string resource, and extras such as a request code pass through
        // startWebPageWithUrl unchanged.
        RegistrationNavigationUtil.startWebPageWithUrl(ctx.getResources().getString(2131558622), extras, ctx);
    }

    public static void startWebPageWithUrl(final String url, final Bundle extras, final BaseActivity ctx) {
        if (!NetworkUtils.isNetworkReachable(ctx)) {
            MessageHelper.showOfflineError(ctx);
        } else {
            Integer resultActivityCode = null;
            if (extras != null) {
                resultActivityCode = (Integer) extras.get("ActivityForResultRequest.key");
            }
            // The URL becomes the intent data, but the explicit WebPageActivity component means
            // the page opens inside the app rather than in whatever app handles ACTION_VIEW.
            final Intent activateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), ctx, WebPageActivity.class);
            if (extras != null) {
                // All extras are copied to the web page activity, including the request-code entry
                // itself.
                activateIntent.putExtras(extras);
            }
            // REORDER_TO_FRONT brings an existing WebPageActivity instance in the task forward
            // instead of stacking a second one.
            activateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (resultActivityCode != null) {
                ctx.startActivityForResult(activateIntent, resultActivityCode);
            } else {
                ctx.startActivity(activateIntent);
            }
        }
    }


    /**
     * Close the current popup dialog screen
     */
    public static void dismissPopupUnlockContentDialog() {
        // Does nothing when no dialog exists; any exception from dismiss is swallowed so that the
        // field is still cleared and the next popup builds a new dialog.
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (final Exception e) {
                // ignore
            }
            sDialog = null;
        }
    }

    /**
     * Open popup unlock content dialog screen and trigger the action matching the deep link type
     *
     * @param isFromFavorite - whether dialog open from Favorites(Saved for later)
     * @param context        - current Activity context
     */
    public static void deepLinkUnlockContentDialog(final boolean isFromFavorite, final BaseActivity context, final String deepLinkType) {

        // This builds or reuses sDialog and shows it, so sDialog is non-null for the lookups
        // below.
        popupUnlockContentDialog(isFromFavorite, context);

        // A null or empty type only shows the dialog, and so does an unknown type, since no branch
        // below matches it.
        if (!TextUtils.isEmpty(deepLinkType)) {
            if ("app_signin".equals(deepLinkType)) {
                final ImageButton subsSigninBtn = (ImageButton) sDialog.findViewById(R.id.b_sign_in);
                try {
                    // performClick runs the listener set in popupUnlockContentDialog, which
                    // dismisses the dialog before it starts login; an exception, such as one from
                    // a missing view, is logged rather than thrown.
                    subsSigninBtn.performClick();
                } catch (final Exception ignore) {
                    CustomLog.e(TAG, "deepLinkUnlockContentDialog: "+ignore.getMessage());
                }
            } else if ("in_app_restore".equals(deepLinkType)) {
                // The restore, monthly and yearly deep links follow the same pattern, each
                // clicking the view whose tag holds the matching subscription type.
                final CustomTextView restorePurchase = (CustomTextView) sDialog.findViewById(R.id.tv_restore_purchases);
                try {
                    restorePurchase.performClick();
                } catch (final Exception ignore) {
                    CustomLog.e(TAG, "deepLinkUnlockContentDialog: "+ignore.getMessage());
                }
            } else if ("pay_wall_month".equals(deepLinkType)) {
                final Button purchaseMonthlyBtn = (Button) sDialog.findViewById(R.id.b_purchase_monthly);
                try {
                    purchaseMonthlyBtn.performClick();
                } catch (final Exception ignore) {
                    CustomLog.e(TAG, "deepLinkUnlockContentDialog: "+ignore.getMessage());
                }
            } else if ("pay_wall_year".equals(deepLinkType)) {
                final Button purchaseYearlyBtn = (Button) sDialog.findViewById(R.id.b_purchase_yearly);
                try {
                    purchaseYearlyBtn.performClick();
                } catch (final Exception ignore) {
                    CustomLog.e(TAG, "deepLinkUnlockContentDialog: "+ignore.getMessage());
                }
            }
        }
    }

    public static void popupUnlockContentDialog(final boolean isFromFavorite, final BaseActivity context) {
        // The dialog is built only when none exists, so a reused dialog keeps the prices, enabled
        // states and activity captured when it was built, even if it is opened from another
        // activity.
        if (sDialog == null) {
            sDialog = new Dialog(context, 2131624108);
            // The no-title feature has to be requested before setContentView, as Android requires.
            sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sDialog.setContentView(2130903069);
            sDialog.setCanceledOnTouchOutside(false);
            // A cancel, such as a back press, is tracked like the close button and clears sDialog
            // so that the next call rebuilds the dialog.
            sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    TrackingHelper.trackRegistrationEvent("close-btn");
                    dismissPopupUnlockContentDialog();
                }
            });

            // set price values
            final RSStoreSetting rsStoreSettings = ServiceConstants.getInstance().getStoreSetting();
            // Each label is the SKU price followed by a period suffix, e.g. a monthly price of
            // "$1.99" gives "$1.99/ MONTHLY".
            final RSStoreSku rsStoreSkuYearly = rsStoreSettings.getCurrentStoreSku(PurchaseConstants.SubscriptionType.YEARLY);
            String priceYear = rsStoreSkuYearly.getPrice();
            priceYear = priceYear + "/ YEARLY";

            final RSStoreSku rsStoreSkuMonthly = rsStoreSettings.getCurrentStoreSku(PurchaseConstants.SubscriptionType.MONTHLY);
            String priceMonth = rsStoreSkuMonthly.getPrice();
            priceMonth = priceMonth + "/ MONTHLY";


            final Button purchaseYearlyBtn = (Button) sDialog.findViewById(R.id.b_purchase_yearly);
            // Each purchase view stores its SubscriptionType under view_tag_0, and the shared
            // listener below reads it back to tell which view was tapped.
            purchaseYearlyBtn.setTag(R.id.view_tag_0, PurchaseConstants.SubscriptionType.YEARLY);
            purchaseYearlyBtn.setText(priceYear);
            final Button purchaseMonthlyBtn = (Button) sDialog.findViewById(R.id.b_purchase_monthly);
            purchaseMonthlyBtn.setTag(R.id.view_tag_0, PurchaseConstants.SubscriptionType.MONTHLY);
            purchaseMonthlyBtn.setText(priceMonth);
            final CustomTextView restorePurchase = (CustomTextView) sDialog.findViewById(R.id.tv_restore_purchases);
            restorePurchase.setTag(R.id.view_tag_0, PurchaseConstants.SubscriptionType.RESTORE);
            final PurchaseConstants.SubscriptionType currentSubType = context.getCurrentSubscriptionType();
            // Yearly stays enabled unless the user already has yearly, and monthly is disabled for
            // an existing yearly or monthly plan. For example, MONTHLY gives yearly enabled and
            // monthly disabled, while null or any other value enables both.
            purchaseYearlyBtn.setEnabled(currentSubType != PurchaseConstants.SubscriptionType.YEARLY);
            purchaseMonthlyBtn.setEnabled(!(currentSubType == PurchaseConstants.SubscriptionType.YEARLY || currentSubType == PurchaseConstants.SubscriptionType.MONTHLY));
            restorePurchase.setEnabled(true);
            final Button cancelBtn = (Button) sDialog.findViewById(R.id.b_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    TrackingHelper.trackRegistrationEvent("close-btn");
                    dismissPopupUnlockContentDialog();
                }
            });

            final ImageButton subsSigninBtn = (ImageButton) sDialog.findViewById(R.id.b_sign_in);

            // One listener serves the yearly, monthly and restore views. It dismisses the dialog
            // first, so even when offline the dialog closes and only a short network message is
            // left.
            final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismissPopupUnlockContentDialog();
                    final PurchaseConstants.SubscriptionType subsType = (PurchaseConstants.SubscriptionType) view.getTag(R.id.view_tag_0);
                    if (!NetworkUtils.isNetworkReachable(context)) {
                        MessageHelper.showNetworkRequiredShortMessage(context);
                    } else {
                        if (subsType == PurchaseConstants.SubscriptionType.RESTORE) {
                            TrackingHelper.trackRegistrationEvent("restore-purchase");
                        } else if (subsType == PurchaseConstants.SubscriptionType.YEARLY) {
                            TrackingHelper.trackRegistrationEvent("1-year-sub");
                        } else if (subsType == PurchaseConstants.SubscriptionType.MONTHLY) {
                            TrackingHelper.trackRegistrationEvent("1-month-sub");
                        } else {
                            // A null or unrecognised tag stops here without tracking or purchase,
                            // which also keeps subsType non-null for ordinal() below.
                            return;
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean("extra.show_info_button", true);
                        // The subscription type is passed as its enum ordinal, so reordering the
                        // SubscriptionType constants changes the value the purchase flow receives.
                        bundle.putInt("2131427475", subsType.ordinal());
                        RegistrationNavigationUtil.startPurchaseActivity(context, bundle);
                    }
                }
            };

            purchaseYearlyBtn.setOnClickListener(purchaseClickListener);
            purchaseMonthlyBtn.setOnClickListener(purchaseClickListener);
            restorePurchase.setOnClickListener(purchaseClickListener);

            // Sign-in dismisses the dialog and starts login for a result with the LOGIN request
            // code, so the calling activity gets the outcome in onActivityResult.
            subsSigninBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismissPopupUnlockContentDialog();
                    if (!NetworkUtils.isNetworkReachable(context)) {
                        MessageHelper.showNetworkRequiredShortMessage(context);
                    } else {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.LOGIN.getValue());
                        RegistrationNavigationUtil.startLoginActivity(context, bundle);
                    }
                }
            });

        }

        // Tracking and show run on every call, whether the dialog was just built or reused.
        TrackingHelper.trackPayWall(context);
        sDialog.show();
    }

}
