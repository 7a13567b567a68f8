/*
 * A base fragment for recipe detail screens: it binds to a host activity that supplies the action
 * bar and share callbacks, and routes share menu items, from the options menu or a popup, to that
 * host with the recipe's link, title, headline and thumbnail URL. It also builds plain-text
 * ingredient messages for email and SMS, splitting ingredients by their pantry flag. An
 * interstitial ad is gated by a static view counter shared by every instance and by a last-shown
 * time kept in user preferences; the ad callback resets the counter and stores the time when it
 * shows an ad. onCreate must run before getInterstitialAd, because it loads the ad frequency.
 * mRecipe and mRecipeViewHolder are not assigned in this class, so they must be set before the
 * share, message or ad methods run.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeNoteDao;
import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.RSRecipeNote;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.SharingUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;
import com.alralor.sdk.util.NetworkUtils;

import java.util.Date;
import java.util.List;

/**
 * Base Fragment for recipe detail screen
 */

public class BaseRecipeDetailFragment extends BaseFragment {
    protected static final String TAG = BaseRecipeDetailFragment.class.getSimpleName();
    public static final String CURRENT_RECIPE_ID_PARAM_NAME = TAG + ".currentRecipeId";
    /**
     * Preference key for the time, in epoch milliseconds, at which an interstitial was last shown;
     * the ad callback writes it and getInterstitialAd reads it.
     */
    public static final String LAST_RECIPE_INTERSTITIAL_AD_VIEW_AT = TAG+".lastInterstialAdViewAt";
    /**
     * Static, so the count is shared by every instance of this class in the process; each
     * getInterstitialAd(true) adds one, and each completed interstitial load sets it back to 0.
     */
    protected static int sViewCount = 0;
    /**
     * Contract the hosting activity must implement; onAttach enforces it.
     */
    public interface HostActivityCallbacks {
        /*
         * call to configure the fragment with arguments passed in during creation
         */
        public void configureFragment(BaseRecipeDetailFragment fragment);


        /*
         * sets the title in the header bar of the hosting activity
         */
        public void setupActionBar(String title);

        // Callbacks for share actions
        public void shareOnFacebook(String url, String title, String description, String imageUrl);

        public void shareOnTwitter(String url, String title, String description, String imageUrl);

        public void shareOnEmail(String recipeId, String url, String title, String description, String imageUrl);
    }

    /**
     * Set in onAttach and cleared in onDetach; the share branches call it without a null check, so
     * they must run only while the fragment is attached.
     */
    protected HostActivityCallbacks mHostActivity;
    protected RSRecipe mRecipe;
    protected RecipeViewHolder mRecipeViewHolder;

    /**
     * An interstitial is considered once every mAdFrequency views; a value of 0 or less turns off
     * the count gate, so every view goes on to the time check.
     */
    protected int mAdFrequency = 0;
    /**
     * Built on the first request that passes both gates, then reused for the life of the fragment.
     */
    protected DfpAdUnit mInterstialDfpAdUnit = null;
    protected int mDfpInterstitialAdWidthDp = 0;
    protected int mDfpInterstitialAdHeightDp = 0;
    protected DFPAdController mInterstitialDfpAdController = null;
    protected DFPAdCallBack mRecipeInterstitialDFPAdCallBack = new RecipeInterstitialDFPAdCallBack();


    // Callback invoked upon DFP InterstitialAd loading event complete. Used to show ad
    protected class RecipeInterstitialDFPAdCallBack implements DFPAdCallBack {
        protected final String TAG = RecipeInterstitialDFPAdCallBack.class.getSimpleName();
        /**
         * The ad object is read back from the holder view's tag and shown only if it has finished
         * loading; the timestamp is saved only when it is shown, but the counter is reset either
         * way, so a load with nothing to show still restarts the count.
         */
        @Override
        public void onAdLoaded(View adViewHolder, DfpAdUnit dfpAdUnit) {
           PublisherInterstitialAd ad = null;
            if(adViewHolder != null) {
                ad = (PublisherInterstitialAd)adViewHolder.getTag(2131558525);
            }
            if(ad != null && ad.isLoaded()) {
                ad.show();
                // track last view time and save it to local storage
                IUserPreferences userPrefs = BaseRecipeDetailFragment.this.mApplication.getUserPreferences();
                userPrefs.putLong(LAST_RECIPE_INTERSTITIAL_AD_VIEW_AT, new Date().getTime());
            }
            // reset view counter
            BaseRecipeDetailFragment.sViewCount = 0;
        }

        /**
         * Only the holder is hidden here; no timestamp is stored, so the 24-hour wait does not
         * start after a failed load.
         */
        @Override
        public void onAdFailedToLoad(View adViewHolder, DfpAdUnit dfpAdUnit) {
            CustomLog.e(TAG, "onAdFailedToLoad(): hiding adView");
            if(adViewHolder != null) {
                adViewHolder.setVisibility(View.GONE);
            }
        }

        /**
         * The remaining ad events need no handling.
         */
        @Override
        public void onAdLeftApplication(View adViewHolder, DfpAdUnit dfpAdUnit) {
        }

        @Override
        public void onAdClose(View adViewHolder, DfpAdUnit dfpAdUnit) {
        }


        @Override
        public void onAdOpened(View adViewHolder, DfpAdUnit dfpAdUnit) {

        }
    }


    /**
     * Kept so that a later call with visible set to false can dismiss the popup.
     */
    protected PopupMenu mShareRecipePopupMenu = null;
    protected RecipeNoteDao mRecipeNoteDao = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        mRecipeNoteDao = dbHelper.getRecipeNoteDao();
        // Loaded here because getInterstitialAd divides by this value's modulus on every view.
        mAdFrequency = getResources().getInteger(R.integer.interstitial_ad_view_frequency);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with the activity's name in the message, rather than on the first
        // callback.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHostActivity = null;
    }

    /**
     * Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so
     * long as you specify a parent activity in AndroidManifest.xml.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Without a recipe every item returns false, including items the superclass would
        // otherwise handle.
        if (mRecipe == null) {
            handled = false; // pass this button press to parent class
        } else {
            // The thumbnail URL is looked up once for all three share branches and stays null when
            // the recipe has no thumbnail.
            RSRecipeImage image = mRecipe.getRecipeImage(RSImageSize.THUMBNAIL);
            String recipeImageLink = null;
            if (image != null) {
                recipeImageLink = image.getUrl();
            }
            switch (item.getItemId()) {
            case R.id.mm_email_share:
                CustomLog.d(TAG, "Email share button clicked...");
                mHostActivity.shareOnEmail(mRecipe.getId(), mRecipe.getHtmlLink(), mRecipe.getTitle(), mRecipe.getHeadline(), recipeImageLink);
                TrackingHelper.trackRecipeSharing("email");
                handled = true;
                break;
            case R.id.mm_facebook_share:
                if (mRecipe == null) {
                    handled = true;
                    break;
                }
                CustomLog.d(TAG, "Facebook share button clicked...");
                mHostActivity.shareOnFacebook(mRecipe.getHtmlLink(), mRecipe.getTitle(), mRecipe.getHeadline(), recipeImageLink);
                TrackingHelper.trackRecipeSharing("facebook");
                handled = true;
                break;
            case R.id.mm_twitter_share:
                CustomLog.d(TAG, "Twitter share button clicked...");
                mHostActivity.shareOnTwitter(mRecipe.getHtmlLink(), mRecipe.getTitle(), mRecipe.getHeadline(), recipeImageLink);
                TrackingHelper.trackRecipeSharing("twitter");
                handled = true;
                break;
            // Any item other than the three share ids goes to the superclass.
            default:
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    protected void showShareRecipePopup(View parentView, boolean visible) {
        if (visible) {
            Context ctxWrapper = getActivity();
            // A new popup is created on every show; hiding dismisses only the most recent one.
            mShareRecipePopupMenu = new PopupMenu(ctxWrapper, parentView);
            MenuInflater menuInflator = mShareRecipePopupMenu.getMenuInflater();
            menuInflator.inflate(R.menu.menu_recipe_detail_popup, mShareRecipePopupMenu.getMenu());
            mShareRecipePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Popup taps go through onOptionsItemSelected, so the popup and the action bar
                    // share one share path.
                    return onOptionsItemSelected(item);
                }
            });
            mShareRecipePopupMenu.show();
        } else {
            if (mShareRecipePopupMenu != null) {
                mShareRecipePopupMenu.dismiss();
            }
        }
    }

    protected void showEmailIngredientsView(RSRecipe recipe) {
        String title = recipe.getTitleLowerCase();
        String youNeed = "";
        String youHave = "";
        String noteText = "";
        RSRecipeNote note = mRecipe.getNote();
        if (note != null) {
            noteText = note.getNoteText();
        }
        List<RSRecipeIngredient> ingredients = recipe.getIngredientsAsList();
        // Each ingredient lands in exactly one list, each line led by a newline; for A in the
        // pantry and B not, youHave becomes "\nA" and youNeed becomes "\nB".
        for (int i = 0; i < ingredients.size(); i++) {
            RSRecipeIngredient ing = ingredients.get(i);
            // split ingredients into those in the pantry and those still needed
            if(ing.isInPantry()){
                youHave =  youHave + "\n" + ing.getFormattedIngredient() ;
            }else {
                youNeed = youNeed +"\n" + ing.getFormattedIngredient();
            }
        }

        // A heading is added only to a section with content, so an empty section leaves no trace;
        // continuing the example, youNeed becomes "\n\nYou need:\nB".
        if (!TextUtils.isEmpty(noteText)) {
            noteText = "\n\nNotes:\n" + noteText;
        }
        if (!youNeed.equals("")) {
            youNeed = "\n\nYou need:"  + youNeed;
        }
        if (!youHave.equals("")) {
            youHave = "\n\nYou already have:"  + youHave;
        }

        String message = title + youNeed + youHave + noteText + "\n\nView the full recipe:\n" + mRecipe.getHtmlLink() +
                "\n\nSent from REAL SIMPLE No Time to Cook? App on Play Store" +
                "\n" + "\n" + "Learn more about the app at " + "\n" + "http://cookapp.example/notimetocook";
        // Network reachability and the thumbnail URL, which may be null, are handed to SharingUtil
        // along with the message.
        boolean isNetworkReachable = NetworkUtils.isNetworkReachable(getActivity());
        RSRecipeImage recipeImage = recipe.getRecipeImage(RSImageSize.THUMBNAIL);
        String recipieImageUrl = null;
        if (recipeImage != null) {
            recipieImageUrl = recipeImage.getUrl();
        }
        SharingUtil.loadEmail(getActivity(), recipe.getTitleLowerCase(), message, recipieImageUrl,
                recipe.getId(), isNetworkReachable);
    }

    /**
     * Convert Recipe Object to String and Start SMS Activity
     * 
     * @param recipe
     *            recipe whose missing ingredients are sent
     */
    protected void showSMSIngredientsView(RSRecipe recipe) {
        // A null recipe does nothing.
        if(recipe != null) {
            String title = "For " + recipe.getTitleLowerCase();
            String youNeed = "";
            List<RSRecipeIngredient> ingredients = recipe.getIngredientsAsList();
            boolean first = true;
            // Only ingredients not in the pantry are listed, with a comma before every line after
            // the first; missing B and C give "\nB,\nC" and the message "For title, You need
            // \n\nB,\nC".
            for (int i = 0; i < ingredients.size(); i++) {
                RSRecipeIngredient ingredient = ingredients.get(i);
                if (!ingredient.isInPantry()) {
                    youNeed = youNeed + (first ? "" : ",") + "\n" + ingredient.getFormattedIngredient();
                    first = false;
                }
            }
            // When every ingredient is in the pantry, no SMS screen is started.
            if (!youNeed.equals("")) {
                youNeed = ", You need \n" + youNeed;
                String message = title + youNeed;
                SharingUtil.startSMSActivity(getActivity(), message);
            }
        }
    }


    /**
     * calls DfpAdController to get show interstitial ad
     * @param show show ad flag
     */
    protected void getInterstitialAd(boolean show) {
        if(! show) {
            // Hiding leaves the view counter unchanged.
            mRecipeViewHolder.interstitialAdHolderView.setVisibility(View.GONE);
        } else {
            // Count gate: with a frequency of 3, views 1 and 2 only log, and view 3 (3 % 3 == 0)
            // goes on to the time check.
            sViewCount++;
            if(mAdFrequency > 0 && (sViewCount % mAdFrequency) != 0) {
                CustomLog.d(TAG, String.format("interstitial ad: %d recipes viewed in since last ad view. Frequency is every %d views", sViewCount, mAdFrequency));
            } else {
                // check if see if at least 'delay_minutes' has expired since last view of the ad
                IUserPreferences userPrefs = this.mApplication.getUserPreferences();
                long lastViewAt = userPrefs.getLong(LAST_RECIPE_INTERSTITIAL_AD_VIEW_AT);
                long currentTime = new Date().getTime();
                long diffFromLastViewTime = currentTime - lastViewAt;
                // 1440 minutes is 24 hours, which is 86,400,000 ms and fits in an int.
                final int delay_minutes = 60*24;
                // minutes_before_interstialAd_view_repeat
                if(lastViewAt > 0 && (diffFromLastViewTime < (delay_minutes * 60 * 1000 ))) {
                    CustomLog.d(TAG, String.format("interstitial ad: viewed  %d min ago. Less than %d minutes",(diffFromLastViewTime/(60*1000)), delay_minutes));
                } else {
                    // get interstitial ad
                    Bundle bundle =this.loadDfpTargetingBundle();
                    // Ad size comes from resources: both dimensions above 0 give an explicit
                    // AdSize, otherwise the unit is built without one.
                    if(mInterstialDfpAdUnit == null) {
                        Resources res = getActivity().getResources();
                        boolean isAdTargeted = res.getBoolean(R.bool.interstitial_dfp_ad_targeted);
                        String dfpAdTag = res.getString(R.string.interstitial_dfp_ad_tag);
                        mDfpInterstitialAdWidthDp = res.getInteger(R.integer.interstitial_dfp_ad_width);
                        mDfpInterstitialAdHeightDp = res.getInteger(R.integer.interstitial_dfp_ad_height);
                        if(mDfpInterstitialAdWidthDp > 0 && mDfpInterstitialAdHeightDp > 0) {
                            mInterstialDfpAdUnit = new DfpAdUnit(dfpAdTag, new AdSize(mDfpInterstitialAdWidthDp, mDfpInterstitialAdHeightDp), true );
                        } else {
                            mInterstialDfpAdUnit = new DfpAdUnit(dfpAdTag, true );
                        }
                    }
                    if(mInterstitialDfpAdController == null) {
                        // The controller is bound to the holder view present at its first creation
                        // and reused after that.
                        mInterstitialDfpAdController = new DFPAdController(mRecipeViewHolder.interstitialAdHolderView, mInterstialDfpAdUnit);
                    }

                    // The result arrives through mRecipeInterstitialDFPAdCallBack, which shows the
                    // ad and resets the counter.
                    mInterstitialDfpAdController.getInterstitialAd(getActivity(), bundle, mRecipeInterstitialDFPAdCallBack);
                }
            }
        }
    }


    public RSRecipe getRecipe() {
        return mRecipe;
    }

}
