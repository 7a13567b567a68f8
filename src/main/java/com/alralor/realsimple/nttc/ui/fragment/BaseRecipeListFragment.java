/*
 * An abstract base for recipe list screens that switches between the list and a status panel
 * (loading, no matches, login prompt), shows an unlock button to signed-out users and requests a
 * footer banner ad. onResume and a pager resume both run doResumeFragment, which sets the action
 * bar, asks the subclass to attach its listeners, refreshes the unlock button and requests or
 * hides the footer ad according to mRecipesMatched; onPause asks the subclass to remove its
 * listeners. mHostActivity, the view fields and mDfpAdTag are not assigned in this class, so they
 * must be set before the view is created and before resume, because these methods use them
 * directly.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;

/**
 * Recipe list view fragment.
 */
public abstract class BaseRecipeListFragment extends BaseFragment {
    protected static String TAG = BaseRecipeListFragment.class.getSimpleName();
    /**
     * Static and overwritten by every onCreate with the localized label for "all"; it is empty
     * until the first onCreate.
     */
    public static String ALL ="";

    /**
     * Callbacks when the hosted activity is present
     */
    public interface HostActivityCallbacks {
        /*
         * sets the title in the header bar of the hosting activity
         */
        public void setupActionBar(String title);

        // called when a recipe is selected in the Recipe View page
        public void onRecipeSelected(Bundle args);

        // called when a favorite recipe is selected
        public void onFavoriteRecipeSelected(Bundle args);

        // called when a shopping recipe is selected
        public void onShoppingRecipeSelected(Bundle args);

        // called to set activity in Loading mode
        public void setLoading(boolean isLoading);
    }

    protected HostActivityCallbacks mHostActivity;
    public ListView mRecipeListView; // recipe list object
    /**
     * Read in doResumeFragment: true requests the footer ad, false hides it through the failure
     * path.
     */
    protected boolean mRecipesMatched;
    protected boolean mSearchRecipes = false;
    protected String mRecipeSearchToken = null;
    protected boolean mSponsoredCategoryRecipes = false;
    protected CustomTextView mStatusMessage = null;
    protected ViewGroup mEmptyRecipeListView; // view to show when the results are empty
    protected ImageButton mUnlockAllRecipesBtn = null;
    /**
     * Picks the tracking label used when the unlock button is tapped.
     */
    protected boolean mFirstTimeFilterClick = true;
    protected LinearLayout mFooterAdHolderView; // footer ad PublisherAdView wrapped in a Linear view

    protected DfpAdUnit mFooterDfpAdUnit = null;
    protected String mDfpAdTag = null;
    protected int mDfpBannerAdWidthDp = 0;
    protected int mDfpBannerAdHeightDp = 0;
    protected DFPAdController mFooterDfpAdController = null;
    /**
     * Created on the first footer ad request; until then a hide request does nothing.
     */
    protected RecipeListFooterDFPAdCallBack mRecipeListFooterDFPAdCallBack = null;


    // Callback invoked upon DFP Ad loading event complete. Used to show final ad status
    protected class RecipeListFooterDFPAdCallBack implements DFPAdCallBack {
        protected final String TAG = RecipeListFooterDFPAdCallBack.class.getSimpleName();

        @Override
        public void onAdLoaded(View adViewHolder, DfpAdUnit dfpAdUnit) {
            // do nothing
        }

        @Override
        public void onAdFailedToLoad(View adViewHolder, DfpAdUnit dfpAdUnit) {
            CustomLog.e(TAG, "onAdFailedToLoad(): hiding adView");
            // Delegates to an overridable hook whose base version is empty.
            onFooterAdLoadFail(adViewHolder, dfpAdUnit);
        }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALL = getResources().getString(R.string.recipelist_filter_all);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After super, the status panel is shown in its loading state, so the status and list
        // views must already be assigned.
        super.onViewCreated(view, savedInstanceState);
        // show loading status
        setStatusLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the simple name of RecipeSelectionListFragment as the title, just as
        // doResumeFragment does.
        mHostActivity.setupActionBar(RecipeSelectionListFragment.class.getSimpleName());

        CustomLog.d(TAG, "Calling initLoader() ");
        // Loader 1 is only looked up and logged; nothing is started here.
        Loader<Integer> loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            CustomLog.d(TAG, "Initializing the new Loader...");
        } else {
            CustomLog.d(TAG, "Reconnecting with existing Loader (id 1 )...");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // show/hide login related items
        onSetupLoginConditionalViewItems(false);
    }

    /**
     * Configure and display the footer Ad space
     * @param show flag to control whether we show the footer ad or hide it
     */
    public void getFooterAd(boolean show) {
       if(!show) {
           // Hiding reuses the failure callback, so a hide and a failed load take the same path.
           if (mRecipeListFooterDFPAdCallBack != null) {
               mRecipeListFooterDFPAdCallBack.onAdFailedToLoad(mFooterAdHolderView, mFooterDfpAdUnit);
           }
       } else {
           CustomLog.d(TAG, "getFooterAd()");
            Bundle bundle =this.loadDfpTargetingBundle();
            // The unit is built once from resource sizes and the value of mDfpAdTag at that
            // moment; later changes to the tag are not picked up.
            if(mFooterDfpAdUnit == null) {
                Resources res = getActivity().getResources();
                mDfpBannerAdWidthDp = res.getInteger(R.integer.recipe_list_footer_dfp_ad_width);
                mDfpBannerAdHeightDp = res.getInteger(R.integer.recipe_list_footer_dfp_ad_height);
                mFooterDfpAdUnit = new DfpAdUnit(mDfpAdTag, new AdSize(mDfpBannerAdWidthDp, mDfpBannerAdHeightDp) );
            }
            if(mFooterDfpAdController == null) {
                // The controller is bound to the footer holder present at its first creation.
                mFooterDfpAdController = new DFPAdController(mFooterAdHolderView, mFooterDfpAdUnit);
            }
           if(mRecipeListFooterDFPAdCallBack == null) {
               mRecipeListFooterDFPAdCallBack = new RecipeListFooterDFPAdCallBack();
           }
            // Every resume with matched recipes issues a fresh request.
            mFooterDfpAdController.getAd(getActivity(), bundle, mRecipeListFooterDFPAdCallBack);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        doResumeFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeEventListeners();
    }

    @Override
    public void onPagerResumeFragment() {
        // A pager resume runs the same steps as onResume.
        doResumeFragment();
    }


    public void setStatusPremiumFeatureLogin() {
        mStatusMessage.setText(getResources().getText(R.string.recipelist_premium_feature_login));
        mEmptyRecipeListView.setVisibility(View.VISIBLE);
        mRecipeListView.setVisibility(View.GONE);
    }

    public void setStatusLoading() {
        mStatusMessage.setText(getResources().getText(R.string.recipelist_loading));
        mEmptyRecipeListView.setVisibility(View.VISIBLE);
        mRecipeListView.setVisibility(View.GONE);
    }

    public void setStatusNoRecipesMatched(String noRecipesText) {
        mStatusMessage.setText(noRecipesText);
        mEmptyRecipeListView.setVisibility(View.VISIBLE);
        mRecipeListView.setVisibility(View.GONE);
        // The list listener is cleared while the list is hidden; removeStatus installs one again.
        mRecipeListView.setOnItemClickListener(null);
    }

    public void removeStatus(AdapterView.OnItemClickListener listener) {
        mRecipeListView.setVisibility(View.VISIBLE);
        mEmptyRecipeListView.setVisibility(View.GONE);
        // The caller's listener replaces any earlier one, and a null listener leaves the list
        // without click handling.
        mRecipeListView.setOnItemClickListener(listener);
    }
    /*
     * Common handling for fragment resume events.
     */
    protected void doResumeFragment() {
        CustomLog.d(TAG, "doResumeFragment()");
        mHostActivity.setupActionBar(RecipeSelectionListFragment.class.getSimpleName());
        addEventListeners();
        displayUnlockOptions();
        getFooterAd(mRecipesMatched);
    }


    // Override this
    protected abstract void addEventListeners();

    // Override this to perform actions on ad load fail
    protected void onFooterAdLoadFail(View adViewHolder, DfpAdUnit dfpAdUnit) {

    }
    // Track the current view
    protected abstract void trackView();

    // Override this
    protected abstract void removeEventListeners();

    // shows the unlock button only when the user is not signed in
    protected void displayUnlockOptions() {
        // Signed-out users see the button with the unlock listener; signed-in users get it hidden
        // and its listener cleared.
        boolean show = !mApplication.isSignedIn();
        mUnlockAllRecipesBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mUnlockAllRecipesBtn.setOnClickListener(mUnlockClickListener);
        } else {
            mUnlockAllRecipesBtn.setOnClickListener(null);
        }
    }

    protected View.OnClickListener mUnlockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The label is "unlock-btn" while mFirstTimeFilterClick is true and "unlock-filter"
            // otherwise, and the pay wall then opens with false.
            TrackingHelper.trackUnlockBtnEvent(false, mFirstTimeFilterClick ? "unlock-btn" : "unlock-filter");
            showPayWall(false);
        }
    };
}
