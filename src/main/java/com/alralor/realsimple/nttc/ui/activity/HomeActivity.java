/*
 * Hosts the app's three-tab main screen (home, favorites, shopping), where each tab is a container
 * fragment shown in a ViewPager and kept in step with action bar tabs. The page-change and tab
 * listeners keep pager position, selected tab and mHomeTabIndex in agreement, and resume, pause or
 * reset the container fragments as pages change. Callbacks from child fragments, search intents,
 * deep links, login/logout and download events are routed here and forwarded to the right
 * container, usually the one on the selected tab. On resume, a signed-in user's subscription is
 * re-checked, either through the in-app store or through Lucie entitlement and token-refresh
 * tasks, once the stored next-auth date has passed.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.CommunityHelper;
import com.alralor.realsimple.nttc.ui.enums.HomeFragmentsEnum;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.ui.fragment.BaseRecipeDetailFragment;
import com.alralor.realsimple.nttc.ui.fragment.CategoryAndTimeSelectionFragment;
import com.alralor.realsimple.nttc.ui.fragment.FavoriteRecipeDetailFragment;
import com.alralor.realsimple.nttc.ui.fragment.FavoriteRecipeListFragment;
import com.alralor.realsimple.nttc.ui.fragment.FavoritesContainerFragment;
import com.alralor.realsimple.nttc.ui.fragment.HomeContainerFragment;
import com.alralor.realsimple.nttc.ui.fragment.RecipeDetailFragment;
import com.alralor.realsimple.nttc.ui.fragment.RecipeSelectionListFragment;
import com.alralor.realsimple.nttc.ui.fragment.ShoppingContainerFragment;
import com.alralor.realsimple.nttc.ui.fragment.ShoppingRecipeDetailFragment;
import com.alralor.realsimple.nttc.ui.fragment.ShoppingRecipeListFragment;
import com.alralor.realsimple.nttc.ui.widget.helper.PagerFragmentLifeCycle;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.SharingHelper;
import com.alralor.realsimple.nttc.util.SharingPlatform;
import com.alralor.sdk.appratings.AppRatingsController;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.AuthTokenXMLAdapter;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.EntitlementsJsonDataAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.Entitlements;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.service.LucieException;
import com.alralor.sdk.lucie.service.TILucieService;
import com.alralor.sdk.net.KioskManager;
import com.alralor.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends BaseActivity implements
        SearchManager.OnDismissListener, BaseRecipeDetailFragment.HostActivityCallbacks,
        CategoryAndTimeSelectionFragment.HostActivityCallbacks, FavoriteRecipeListFragment.HostActivityCallbacks,
        FavoritesContainerFragment.HostActivityCallbacks, HomeContainerFragment.HostActivityCallbacks,
        RecipeSelectionListFragment.HostActivityCallbacks, ShoppingContainerFragment.HostActivityCallbacks,
        ShoppingRecipeListFragment.HostActivityCallbacks {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Bundle key, "HomeActivity.homePagerIndex", under which the selected tab index is saved and
     * restored across recreation.
     */
    public static final String HOME_FRAGMENT_PAGER_INDEX = TAG + ".homePagerIndex";

    protected SharingHelper mSharingHelper;

    protected ViewPager mViewPager;

    /**
     * Last fragment handed out by the pager adapter's getItem, which overwrites it on every call.
     */
    protected Fragment mCurrentFragment = null;
    /**
     * Container fragments indexed by HomeFragmentsEnum ordinal; loadHomeActivityFragments fills it
     * once per onCreate, and the pager adapter, tab dispatch and the direct ordinal lookups all
     * read from it.
     */
    protected List<Fragment> mHomeActivityFragments = new ArrayList<Fragment>();

    protected HomeFragmentPagerAdapter mHomeFragmentPagerAdapter = null;

    /**
     * Selected tab and pager index; restored from saved state, forced to 0 by a search, and
     * applied to the action bar in handleIntent.
     */
    protected int mHomeTabIndex = 0;

    private SearchManager mSearchManager = null;

    /**
     * Holds the query of the last ACTION_SEARCH intent, also copied to the application object.
     */
    private String mSearchToken = ""; // Save the state of the search token
    // from onNewIntent.
    private boolean mPagerFragmentResumed = false;
    /**
     * Set after a purchase flow returns un-cancelled so that onPostResume, once the activity is
     * visible again, returns to the home screen and refreshes login-dependent views.
     */
    protected boolean mHomePressPending = false;
    /**
     * True from the moment a store subscription check starts until a restore callback ends it; it
     * decides whether restore callbacks belong to that check or to the base class.
     */
    private boolean mStoreCheckPending = false;

    /**
     * Runs on every page change, from a swipe or from a tab press, and keeps tab selection and
     * container lifecycles in step with the pager.
     */
    protected ViewPager.OnPageChangeListener mViewPagerPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        /**
         * Ensures the action bar tab 'lines up' with what the user just selected
         */
        protected int mCurrentPosition = 0;

        // The incoming page is resumed before the outgoing one is paused; mCurrentPosition starts
        // at 0, matching the pager's first page, and is only updated after both fragments have
        // been notified.
        @Override
        public void onPageSelected(int newPosition) {
            if (mCurrentPosition != newPosition) {
                CustomLog.d(
                        TAG,
                        String.format("pager/tab: onPageSelected: current=%d new=%d",
                                mCurrentPosition, newPosition));
            }
            // Keeps the action bar tab on the page just shown, which matters when the change came
            // from a swipe.
            mActionBar.setSelectedNavigationItem(newPosition);
            BaseFragment pagerFragmentToShow = (BaseFragment) mHomeFragmentPagerAdapter
                    .getItem(newPosition);
            if (pagerFragmentToShow instanceof PagerFragmentLifeCycle) {
                // The flag is true only while a tab listener calls setCurrentItem, so the
                // container's back stack is reset when the user taps a tab but left as is when
                // they swipe to it.
                if (mTabListenerInitiated) {
                    pagerFragmentToShow.onPagerResetStack();
                }
                pagerFragmentToShow.onPagerResumeFragment();
            }
            BaseFragment pagerFragmentToHide = (BaseFragment) mHomeFragmentPagerAdapter
                    .getItem(mCurrentPosition);
            if (pagerFragmentToHide instanceof PagerFragmentLifeCycle) {
                pagerFragmentToHide.onPagerPauseFragment();
            }
            mCurrentPosition = newPosition;
        }
    };

    /**
     * Marks that the current page change was started by a tab press, not a swipe; set and cleared
     * around setCurrentItem in the tab listener.
     */
    protected boolean mTabListenerInitiated = false;

    /**
     * Drives the pager from tab presses, recording the new index in mHomeTabIndex first so the
     * rest of the activity sees the new tab.
     */
    ActionBar.TabListener mActionBarTabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            int currentTabIndex = mHomeTabIndex;
            int newTabIndex = tab.getPosition();

            if (currentTabIndex != newTabIndex) {
                CustomLog.d(
                        TAG,
                        String.format("pager/tab onTabSelected: current=%d new=%d",
                                currentTabIndex, newTabIndex));
            }
            // Raised only for the duration of setCurrentItem so onPageSelected can tell this
            // change came from a tab.
            mTabListenerInitiated = true;
            mHomeTabIndex = tab.getPosition();
            mViewPager.setCurrentItem(mHomeTabIndex);
            mTabListenerInitiated = false;
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Pausing the backgrounded fragments is left to the page change
            // listener (onPageSelected)
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            Log.d(TAG, "pager/tab: Reselected!");
            // onTabSelected is not called when the current tab is pressed
            // again, so the pager is updated here as well
            int currentTabIndex = mHomeTabIndex;
            int newTabIndex = tab.getPosition();
            CustomLog.d(
                    TAG,
                    String.format("pager/tab onTabReSelected: current=%d new=%d", currentTabIndex,
                            newTabIndex));
            // Same flag handling as onTabSelected, so tapping the current tab again also passes
            // through the pager path and resets that container's stack.
            mTabListenerInitiated = true;
            mHomeTabIndex = tab.getPosition();
            mViewPager.setCurrentItem(mHomeTabIndex);
            mTabListenerInitiated = false;
        }
    };

    /**
     * Registers this activity to hear search dialog dismissal; mSearchManager is assigned at the
     * end of onCreate, before the onResume that calls this.
     */
    protected void addEventListeners() {
        mSearchManager.setOnDismissListener(this);
    }

    /**
     * Rebuilds or reuses one container per HomeFragmentsEnum value; after recreation the fragment
     * manager may already hold the old containers, and reusing them avoids a second, detached copy
     * of each tab.
     */
    protected void loadHomeActivityFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        for (int index = 0; index < HomeFragmentsEnum.values().length; index++) {
            Fragment fragment = null;

            String fragmentTagKey = "";
            try {
                fragmentTagKey = HomeFragmentsEnum.values()[index].getFragmentKey();
                String fragmentTagValue = null;
                // The tag looked up here is the one onSaveInstanceState stored under the same enum
                // key; with no saved state every container is created fresh.
                if (savedInstanceState != null && !TextUtils.isEmpty(fragmentTagKey)) {
                    fragmentTagValue = savedInstanceState.getString(fragmentTagKey);
                    CustomLog.d(TAG, "retrieved from state: " + fragmentTagKey + "="
                            + fragmentTagValue);
                }
                if (!TextUtils.isEmpty(fragmentTagValue)) {
                    fragment = fragmentManager.findFragmentByTag(fragmentTagValue);
                }
            } catch (Exception ex) {
                CustomLog.w(TAG, "Error while attempting to restore fragment[" + index
                        + "]Creating a new instance. " + ex.getMessage());
            }
            if (fragment == null) {
                fragment = createHomeActivityFragment(index);
                CustomLog.d(TAG, "created new fragment for :" + fragmentTagKey);
            } else {
                CustomLog.d(TAG, "found the fragment for :" + fragmentTagKey);
            }
            // Inserting at the loop index keeps list position equal to enum ordinal, which every
            // ordinal-based lookup in this class depends on.
            mHomeActivityFragments.add(index, fragment);
        }
    }

    /**
     * Maps an enum ordinal to a new container fragment; any index that is not one of the three
     * container ordinals yields null.
     */
    protected Fragment createHomeActivityFragment(int index) {
        return (index == HomeFragmentsEnum.HOME_CONTAINER.ordinal() ? new HomeContainerFragment()
                : (index == HomeFragmentsEnum.FAVORITE_CONTAINER.ordinal() ? new FavoritesContainerFragment()
                        : (index == HomeFragmentsEnum.SHOPPING_CONTAINER.ordinal() ? new ShoppingContainerFragment()
                                : null)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When the activity is already finishing, the whole setup, including super.onCreate, is
        // skipped.
        if (!this.isFinishing()) {

            // Orientation is requested before super.onCreate and before layout inflation, so the
            // first layout uses the requested orientation.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onCreate(savedInstanceState);

            checkDeepLinkInvoke(mOrigIntent);

            actionbarHome(false);

            // Restores the tab index here so handleIntent in onStart selects the tab the user last
            // had open.
            if (savedInstanceState != null) {
                mHomeTabIndex = savedInstanceState.getInt(HOME_FRAGMENT_PAGER_INDEX, 0);
            }

            setContentView(R.layout.activity_home);

            mViewPager = (ViewPager) findViewById(R.id.home_view_pager);
            mProgressBarContainer = (RelativeLayout) findViewById(R.id.loading_progress_layout);
            mProgressBar = (ProgressBar) mProgressBarContainer
                    .findViewById(R.id.loading_progress_bar);
            mTransparentOverlay = (LinearLayout) findViewById(R.id.transparent_overlay);

            // Fragments must exist before the adapter is built, and the adapter before
            // setupViewPager attaches it and before the tabs are added, because tab selection
            // moves the pager.
            loadHomeActivityFragments(savedInstanceState);
            mHomeFragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(),
                    mHomeActivityFragments);
            setupViewPager();
            setupActionBarTabs();

            mHomeFragmentPagerAdapter.notifyDataSetChanged();

            verifyStoreEmailIsLucieCustomer();

            mSharingHelper = new SharingHelper(this);

            mAppRatingsController = new AppRatingsController(this);

            mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        }
    }

    /**
     * Every resume re-registers the dismiss listener and may start a subscription check at attempt
     * 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        addEventListeners();
        checkAuthIfNeeded(0);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Deferred until after resume so the navigation and view refresh happen on a visible,
        // resumed activity.
        if (mHomePressPending) { // if coming back from IAB purchase, go to Home
                                 // Screen
            mHomePressPending = false;
            onHomePressed();
            setupLoginConditionalViewItems(true);
        }
    }

    /**
     * The new intent replaces the stored one so that a later onStart, which reads getIntent, sees
     * it too.
     */
    @Override
    public void onNewIntent(Intent intent) {
        CustomLog.d(TAG, "onNewIntent 1");
        setIntent(intent);
        checkDeepLinkInvoke(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        handleIntent(getIntent());
    }

    /**
     * Runs on every onStart and on each new intent: either handles a search or re-applies the
     * saved tab and resumes the home container.
     */
    protected void handleIntent(Intent intent) {
        CustomLog.d(TAG, "handleIntent 1");
        // A search drops any pending deep link, so it cannot run after the search results. The
        // search runs, for a signed-in user only, as a search view submit on another tab does,
        // once: the action is cleared so a later onStart does not run it again.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mDeepLinkInvoked = false;
            mDeepLinkBundle = null;
            mSearchToken = intent.getStringExtra(SearchManager.QUERY);
            mApplication.setSearchToken(mSearchToken);
            mHomeTabIndex = 0;
            if (mApplication.isSignedIn()) {
                Bundle searchArgs = new Bundle();
                searchArgs.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, mSearchToken);
                getRecipeListForSearchToken(searchArgs);
            }
            intent.setAction(null);
        } else {
            // Selecting a different tab goes through the tab listener, which moves the pager to
            // match.
            if (mHomeTabIndex != mActionBar.getSelectedNavigationIndex()) {
                mActionBar.setSelectedNavigationItem(mHomeTabIndex);
            }
            // Only after the home container has first finished its view setup does a later start
            // resume it again, which also runs any pending deep link.
            if (mPagerFragmentResumed) {
                resumeHomeContainerFragment();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        addEventListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppRatingsController = null;
    }

    /**
     * Records, for each container, the tag the fragment manager knows it by, so
     * loadHomeActivityFragments can find the same instance after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mHomeActivityFragments != null) {
            for (int index = 0; index < HomeFragmentsEnum.values().length; index++) {
                // A failure for one container is logged and the loop goes on, so the other
                // containers' tags are still saved.
                try {
                    Fragment fragment = mHomeActivityFragments.get(index);

                    if (fragment != null) {
                        String fragmentTag = fragment.getTag();
                        String fragmentTagKey = HomeFragmentsEnum.values()[index].getFragmentKey();
                        outState.putString(fragmentTagKey, fragmentTag);
                        CustomLog.d(TAG, "saving: " + fragmentTagKey + "=" + fragmentTag);
                    }
                } catch (Exception ex) {
                    CustomLog.w(TAG, "error saving saving: " + ex.getMessage());
                }
            }
            outState.putInt(HOME_FRAGMENT_PAGER_INDEX, mHomeTabIndex);
        }
    }

    /**
     * Reads the same key that onCreate already read, so both end with the saved tab index (0 when
     * absent).
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mHomeTabIndex = savedInstanceState.getInt(HOME_FRAGMENT_PAGER_INDEX, 0);
        }
    }

    @Override
    @TargetApi(11)
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Continue with recipe download process
     */
    @Override
    protected void onRecipeDownloadServiceConnected() {
        super.onRecipeDownloadServiceConnected();
        continueRecipeDownloadProcess();
    }

    @Override
    protected void onNetworkConnected(Intent intent) {
        continueRecipeDownloadProcess();
    }

    /**
     * New sponsored recipes are passed to the home container regardless of which tab is showing.
     */
    @Override
    protected void onSponsoredRecipesDownLoadSuccess(Intent intent) {
        super.onSponsoredRecipesDownLoadSuccess(intent);
        CustomLog.d(TAG, ": Data refresh: onSponsoredRecipesDownLoadSuccess: ");
        HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
        homeContainerFragment.checkSponsoredRecipeState();
    }

    /**
     * Event notification method when a user logs in.
     */
    @Override
    protected void setupLoginConditionalViewItems(boolean propagateToChildren) {

        super.setupLoginConditionalViewItems(propagateToChildren);

        if (propagateToChildren) {
            int currentTabIndex = mActionBar.getSelectedNavigationIndex();
            ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);
            // Tabs carry tags of the form TAB_ plus the enum name, set in setupActionBarTabs; the
            // tab position is then used as the list index, which holds as long as tabs are added
            // in the same order as the containers' ordinals.
            if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
                HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                homeContainerFragment.onSetupLoginConditionalViewItems(propagateToChildren);
            } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.FAVORITE_CONTAINER.name())) {
                FavoritesContainerFragment favoritesContainerFragment = (FavoritesContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                favoritesContainerFragment.onSetupLoginConditionalViewItems(propagateToChildren);
            } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.SHOPPING_CONTAINER.name())) {
                ShoppingContainerFragment shoppingContainerFragment = (ShoppingContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                shoppingContainerFragment.onSetupLoginConditionalViewItems(propagateToChildren);
            }
        }
    }

    /*
     * Called on log out event
     */
    @Override
    public void onSignOut() {
        onHomePressed();
        setupLoginConditionalViewItems(true);
    }

    /**
     * Forwards a community favorites refresh only to the container on the selected tab, using the
     * same tag-based dispatch as login changes.
     */
    @Override
    protected void onFavoritesRefreshedFromCommunity(boolean propagateToChildren) {

        if (propagateToChildren) {
            int currentTabIndex = mActionBar.getSelectedNavigationIndex();
            ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);
            if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
                HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                homeContainerFragment.onFavoritesRefreshedFromCommunity(propagateToChildren);
            } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.FAVORITE_CONTAINER.name())) {
                FavoritesContainerFragment favoritesContainerFragment = (FavoritesContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                favoritesContainerFragment.onFavoritesRefreshedFromCommunity(propagateToChildren);
            } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.SHOPPING_CONTAINER.name())) {
                ShoppingContainerFragment shoppingContainerFragment = (ShoppingContainerFragment) mHomeActivityFragments
                        .get(currentTabIndex);
                shoppingContainerFragment.onFavoritesRefreshedFromCommunity(propagateToChildren);
            }
        }
    }

    @Override
    public void configureFragment(BaseRecipeDetailFragment fragment) {
        if (fragment instanceof RecipeDetailFragment) {

        } else {
            if (fragment instanceof ShoppingRecipeDetailFragment) {

            }
        }
    }

    /**
     * After the base class finishes, the visible container receives the checkpoint total of the
     * deep recipe download.
     */
    @Override
    protected void deepRecipesDownLoadEnd() {
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: deepRecipesDownLoadEnd: ");
        super.deepRecipesDownLoadEnd();

        int currentTabIndex = mActionBar.getSelectedNavigationIndex();
        ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);
        if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
            HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            homeContainerFragment.onDeepRecipesDownLoadEnd(mDeepRecipesCheckPointTotal);
        } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.FAVORITE_CONTAINER.name())) {
            FavoritesContainerFragment favoritesContainerFragment = (FavoritesContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            favoritesContainerFragment.onDeepRecipesDownLoadEnd(mDeepRecipesCheckPointTotal);
        } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.SHOPPING_CONTAINER.name())) {
            ShoppingContainerFragment shoppingContainerFragment = (ShoppingContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            shoppingContainerFragment.onDeepRecipesDownLoadEnd(mDeepRecipesCheckPointTotal);
        }
    }

    @Override
    public void onDismiss() {
        CustomLog.d(TAG, "search dismissed");
    }

    /**
     * The offscreen limit equals the number of containers, so every tab's fragment stays alive
     * rather than being torn down when off screen.
     */
    protected void setupViewPager() {

        if (mViewPager != null) {
            mViewPager.setAdapter(mHomeFragmentPagerAdapter);
            mViewPager.setOffscreenPageLimit(HomeFragmentsEnum.values().length);

            mViewPager.setOnPageChangeListener(mViewPagerPageChangeListener);

            // Set Page Margins
            mViewPager.setPageMarginDrawable(R.drawable.page_divider_view);
            mViewPager.setPageMargin(getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin_half));
        }
    }

    /**
     * Initial set up of the action bar navigation tabs
     * 
     */
    protected void setupActionBarTabs() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Resources resources = getApplicationContext().getResources();

        actionBar.addTab(actionBar.newTab().setText(resources.getString(HomeFragmentsEnum.HOME_CONTAINER.getTitleResourceId()))
                .setIcon(resources.getDrawable(HomeFragmentsEnum.HOME_CONTAINER.getIcon()))
                .setTag("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())
                .setTabListener(mActionBarTabListener));

        actionBar.addTab(actionBar.newTab().setText(resources.getString(HomeFragmentsEnum.FAVORITE_CONTAINER.getTitleResourceId()))
                .setIcon(resources.getDrawable(HomeFragmentsEnum.FAVORITE_CONTAINER.getIcon()))
                .setTag("TAB_" + HomeFragmentsEnum.FAVORITE_CONTAINER.name())
                .setTabListener(mActionBarTabListener));

        actionBar.addTab(actionBar.newTab().setText(resources.getString(HomeFragmentsEnum.SHOPPING_CONTAINER.getTitleResourceId()))
                .setIcon(resources.getDrawable(HomeFragmentsEnum.SHOPPING_CONTAINER.getIcon()))
                .setTag("TAB_" + HomeFragmentsEnum.SHOPPING_CONTAINER.name())
                .setTabListener(mActionBarTabListener));
    }

    /**
     * Called by the home container once its views exist; this is the first point at which it can
     * be resumed and a pending deep link delivered.
     */
    @Override
    public void onHomeContainerViewSetupComplete(Bundle args) {
        if (!this.isFinishing()) {
            resumeHomeContainerFragment();
        }
    }

    /**
     * Posts the resume 200 ms later, and handles a pending deep link only after the home container
     * has resumed, so the link is applied to a ready fragment.
     */
    protected void resumeHomeContainerFragment() {

        // Wait until the next 'visual frame' is complete before doing resume()
        // related activities,
        // otherwise we may have 'jerkiness'
        // But leaving our original callback on the main thread to return before
        // initiating the
        // next step.
        final HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
        android.os.Handler handler = new android.os.Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeContainerFragment.onPagerResumeFragment();
                if (mDeepLinkInvoked) {
                    onDeepLinkInvoked();
                }
            }
        }, 200);

        // Set at once, before the delayed resume runs, so later handleIntent calls also resume the
        // home container.
        mPagerFragmentResumed = true;

    }

    /**
     * Recipe searches by category and time always go to the home container, whichever tab is
     * shown, with the loading indicator shown first.
     */
    @Override
    public void onRecipeSelectionCriteria(Bundle args) {
        setLoading(true);
        HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
        homeContainerFragment.getRecipeListForMainCategoryAndTime(args);
    }

    @Override
    public void onShowSponsoredCategory(Bundle args) {
        setLoading(true);
        HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
        homeContainerFragment.getRecipeListForSponsoredCategory(args);
    }

    /**
     * Each selection callback goes to its own container by ordinal, not by the selected tab.
     */
    @Override
    public void onRecipeSelected(Bundle args) {
        HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
        homeContainerFragment.showRecipeDetail(args);
    }

    @Override
    public void onFavoriteRecipeSelected(Bundle args) {
        FavoritesContainerFragment favoritesContainerFragment = (FavoritesContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.FAVORITE_CONTAINER.ordinal());
        favoritesContainerFragment.showRecipeDetail(args);
    }

    @Override
    public void onShoppingRecipeSelected(Bundle args) {
        ShoppingContainerFragment shoppingContainerFragment = (ShoppingContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.SHOPPING_CONTAINER.ordinal());
        shoppingContainerFragment.showRecipeDetail(args);
    }

    /**
     * Shows loading, switches to the first tab if another tab is selected, then runs the search in
     * the home container so the results appear where the user will see them.
     */
    @Override
    public void getRecipeListForSearchToken(Bundle args) {

        CustomLog.d(TAG, "getRecipeListForSearchToken()");

        setLoading(true);

        HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());

        int currentTabIndex = mActionBar.getSelectedNavigationIndex();
        ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);

        if (!currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
            // Selecting tab 0 through the action bar runs the tab listener, which moves the pager
            // and resets that container's stack.
            mActionBar.setSelectedNavigationItem(0);
        }
        homeContainerFragment.getRecipeListForSearchToken(args);
    }

    /**
     * When the user presses the Home icon while the Home container fragment
     * stack is at its base, the Home icon is disabled; otherwise it acts like
     * a back press.
     */
    @Override
    protected void onHomePressed() {

        CustomLog.d(TAG, "onHomePressed()");
        int currentTabIndex = mActionBar.getSelectedNavigationIndex();
        ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);

        // Only the home tab has a state where the Home icon does nothing: with its stack at base
        // it is just hidden. On the favorites or shopping tab the press always falls through to
        // onBackPressed.
        if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
            HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            if (homeContainerFragment.isFragmentStackAtBase()) {
                actionbarHome(false);
                return;
            }
        }
        onBackPressed();
    }

    /**
     * Each container first tries to pop its own stack. Favorites and shopping, when they cannot,
     * switch to the home page instead, so back never leaves the activity from those tabs; only an
     * unhandled press on the home tab reaches the base class.
     */
    @Override
    public void onBackPressed() {

        CustomLog.d(TAG, "onBackPressed()");

        boolean backPressHandled = false;
        int currentTabIndex = mActionBar.getSelectedNavigationIndex();
        ActionBar.Tab currentTab = mActionBar.getTabAt(currentTabIndex);
        if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.HOME_CONTAINER.name())) {
            HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            backPressHandled = homeContainerFragment.onBackPressed();
        } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.FAVORITE_CONTAINER.name())) {
            FavoritesContainerFragment favoritesContainerFragment = (FavoritesContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            backPressHandled = favoritesContainerFragment.onBackPressed();
            if (!backPressHandled) {
                mViewPager.setCurrentItem(HomeFragmentsEnum.HOME_CONTAINER.ordinal(), true);
                backPressHandled = true;
            }
        } else if (currentTab.getTag().equals("TAB_" + HomeFragmentsEnum.SHOPPING_CONTAINER.name())) {
            ShoppingContainerFragment shoppingContainerFragment = (ShoppingContainerFragment) mHomeActivityFragments
                    .get(currentTabIndex);
            backPressHandled = shoppingContainerFragment.onBackPressed();
            if (!backPressHandled) {
                mViewPager.setCurrentItem(HomeFragmentsEnum.HOME_CONTAINER.ordinal(), true);
                backPressHandled = true;
            }
        }

        if (!backPressHandled) {
            super.onBackPressed();
        }
    }

    /**
     * Expects mDeepLinkBundle to be non-null; callers only invoke this while mDeepLinkInvoked is
     * set. The link type picks closing the activity, showing the info page, or handing the bundle
     * to the home container.
     */
    public boolean onDeepLinkInvoked() {

        CustomLog.d(TAG, "onDeepLinkInvoked()");
        // Close the app, show the info page, or pass the deep link down to
        // the Home container

        String deepLinkType = mDeepLinkBundle
                .getString(RecipeSelectionCriteria.DEEP_LINK_TYPE);
        if ("app_close".equals(deepLinkType)) {
            closeActivity();
        } else if ("app_info".equals(deepLinkType)) {
            showInfoUrl(new Bundle());
        } else {
            HomeContainerFragment homeContainerFragment = (HomeContainerFragment) mHomeActivityFragments
                    .get(HomeFragmentsEnum.HOME_CONTAINER.ordinal());
            homeContainerFragment.onDeepLinkInvoked(mDeepLinkBundle);
        }

        // Both are cleared after dispatch so the same link does not run again on the next resume.
        mDeepLinkInvoked = false;
        mDeepLinkBundle = null;
        return true;
    }

    /**
     * Dispatches on the request code of the returning activity; codes not listed get only the base
     * handling done first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Determine which activity returned the result
        if (requestCode == ActivityForResult.RequestCode.LOGOUT.getValue()) {
            // See if the user chose to 'LogOut' or 'Cancel'
            if (resultCode == Activity.RESULT_OK) {
                onSignOut();
            }

        } else if (requestCode == ActivityForResult.RequestCode.LOGIN.getValue()) {
            // Login-dependent views are refreshed whether the login screen returned OK or not; a
            // community bookmark sync starts only after a successful sign-in.
            setupLoginConditionalViewItems(true);
            if (resultCode == Activity.RESULT_OK) {
                if (mApplication.isSignedIn()) {
                    // Now that the user has logged in, sync with Community
                    mLoginNotificationReceived = true;
                    CommunityHelper.getInstance(this).syncBookmarks();
                }
            }

        } else if (requestCode == ActivityForResult.RequestCode.PURCHASE_SUBS.getValue()) {
            /*
             * we have returned from purchase active intent but the in app
             * processing might still be running in background
             */
            if (mInAppPurchaseController != null) {
                boolean handled = mInAppPurchaseController
                        .onPurchaseResult(requestCode, resultCode, data);
                if (!handled) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                // if the purchase was canceled, we wont set mHomePressPending
                // to true
                if (!mInAppPurchaseController.isPurchaseProcessCanceled()) {
                    mHomePressPending = true; // we need to reset UI later in the
                    // lifecycle so keeping it pending
                }
            }
        } else if (requestCode == ActivityForResult.RequestCode.ALL_RECIPE.getValue()) {
            if (mHomeActivityFragments != null) {
                try {
                    Fragment fragment = (Fragment) mHomeActivityFragments
                            .get(0);
                    if (fragment instanceof HomeContainerFragment) {
                        // Get returned note. Check if not null and replace the
                        // existing note in the Arraylist
                        String noteValue = data.getStringExtra("notesValue");
                        if (noteValue != null) {
                            ((HomeContainerFragment) fragment).updateNote(noteValue);
                        }
                    }
                } catch (Exception ex) {
                    CustomLog.i(TAG, "error saving saving: " + ex.getMessage());
                }
            }
        } else if (requestCode == ActivityForResult.RequestCode.FAVORITE_RECIPE.getValue()) {
            if (mHomeActivityFragments != null) {
                try {
                    Fragment fragment = (Fragment) mHomeActivityFragments
                            .get(1);
                    if (fragment instanceof FavoritesContainerFragment) {
                        // Get returned note. Check if not null and replace the
                        // existing note in the Arraylist
                        String noteValue = data.getStringExtra("notesValue");
                        if (noteValue != null) {
                            ((FavoritesContainerFragment) fragment).updateNote(noteValue);
                        }
                    }
                } catch (Exception ex) {
                    CustomLog.i(TAG, "error saving saving: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * All three share methods fill the sharing helper in the same way, using methodName as the
     * share URL, and differ only in platform, caption string and MIME type.
     */
    @Override
    public void shareOnFacebook(String methodName, String recipeName, String recipeHeadline,
            String imageLink) {

        mSharingHelper.setShareUrl(methodName);
        mSharingHelper.setShareHeadline(recipeHeadline);
        mSharingHelper.setShareDescription(recipeName);
        mSharingHelper.setShareImageUrl(imageLink);
        String message = getResources().getString(R.string.recipe_caption);
        mSharingHelper.setShareMessage(message);
        mSharingHelper.onShareClick(SharingPlatform.FACEBOOK, "text/plain");
    }

    @Override
    public void shareOnTwitter(String methodName, String recipeName, String recipeHeadline,
            String imageLink) {

        mSharingHelper.setShareUrl(methodName);
        mSharingHelper.setShareHeadline(recipeHeadline);
        mSharingHelper.setShareDescription(recipeName);
        mSharingHelper.setShareImageUrl(imageLink);
        String message = getResources().getString(R.string.recipe_caption);
        mSharingHelper.setShareMessage(message);
        mSharingHelper.onShareClick(SharingPlatform.TWITTER, "text/plain");
    }

    /**
     * Email sharing uses its own caption string and the message/rfc822 MIME type; methodCodeName
     * is not read.
     */
    @Override
    public void shareOnEmail(String methodCodeName, String methodName, String recipeName,
            String recipeHeadline, String imageLink) {

        mSharingHelper.setShareUrl(methodName);
        mSharingHelper.setShareHeadline(recipeHeadline);
        mSharingHelper.setShareDescription(recipeName);
        mSharingHelper.setShareImageUrl(imageLink);
        String message = getResources().getString(R.string.share_this_recipe_email);
        mSharingHelper.setShareMessage(message);
        mSharingHelper.onShareClick(SharingPlatform.EMAIL, "message/rfc822");
    }

    @Override
    protected String getMyClassname() {
        return HomeActivity.class.getSimpleName();
    }

    /**
     * The recipe list and detail fragments show the Home/up affordance and the category and time
     * screen hides it; an empty or unknown name leaves the action bar unchanged.
     */
    @Override
    public void setupActionBar(String configName) {
        if (!TextUtils.isEmpty(configName)) {
            if (configName.equals(CategoryAndTimeSelectionFragment.class.getSimpleName())) {
                actionbarHome(false);
            } else if (configName.equals(RecipeSelectionListFragment.class.getSimpleName())) {
                actionbarHome(true);
            } else if (configName.equals(FavoriteRecipeListFragment.class.getSimpleName())) {
                actionbarHome(true);
            } else if (configName.equals(ShoppingRecipeListFragment.class.getSimpleName())) {
                actionbarHome(true);
            } else if (configName.equals(RecipeDetailFragment.class.getSimpleName())) {
                actionbarHome(true);
            } else if (configName.equals(FavoriteRecipeDetailFragment.class.getSimpleName())) {
                actionbarHome(true);
            } else if (configName.equals(ShoppingRecipeDetailFragment.class.getSimpleName())) {
                actionbarHome(true);
            }
        }
    }

    /**
     * Serves pages from the activity's container list, so page count and order always follow that
     * list.
     */
    protected class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
        public HomeFragmentPagerAdapter(FragmentManager fragmentManager,
                List<Fragment> homeActivityFragments) {
            super(fragmentManager);
        }

        /**
         * Positions beyond the list yield null; each valid lookup also updates the activity's
         * mCurrentFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment mCurrentFragment;
            if (position < mHomeActivityFragments.size()) {
                mCurrentFragment = mHomeActivityFragments.get(position);
                HomeActivity.this.mCurrentFragment = mCurrentFragment;
            } else {
                mCurrentFragment = null;
            }
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return mHomeActivityFragments.size();
        }

        /**
         * Titles come from the enum entry for the position, the same string resources used for the
         * tab labels.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getApplicationContext().getResources();
            return resources.getString(HomeFragmentsEnum.get(position).getTitleResourceId());
        }
    }

    public AppRatingsController getAppRatingsController() {
        return mAppRatingsController;
    }

    /**
     * Re-verifies the signed-in user's subscription once the next auth date
     * has passed.
     */
    private void checkAuthIfNeeded(final int attempt) {
        if (mApplication.isSignedIn()) {
            if (mUserPreferences.isStoreSignedIn()) {
                verifySubscriptionWithStore(attempt, 2);
            } else {
                verifySubscriptionWithLucie(attempt, 2);
            }
        }
    }

    /**
     * Does nothing until the stored next-auth date is in the past and the network is reachable;
     * maxAttempts is not used on this path.
     */
    protected void verifySubscriptionWithStore(final int attempt, final int maxAttempts) {
        long timeNow = Calendar.getInstance().getTimeInMillis();

        if ((mUserPreferences.getNextAuthDateMillis() < timeNow)
                && NetworkUtils.isNetworkReachable(this)) {
            // The store is asked now, or, while the billing setup started in onStart still runs,
            // once it has finished (onPurchaseSetup); the restore callbacks below end the check.
            mStoreCheckPending = true;
            if (mInAppPurchaseController != null) {
                mInAppPurchaseController.restorePurchase();
            }
        }
    }

    /**
     * Completes a check requested while billing setup was still running, by asking the store to
     * restore the purchase now.
     */
    @Override
    public void onPurchaseSetup(PurchaseConstants.SubscriptionType subscriptionType, PurchaseConstants.InAppStore storeName) {
        super.onPurchaseSetup(subscriptionType, storeName);
        if (mStoreCheckPending) {
            mInAppPurchaseController.restorePurchase();
        }
    }

    /**
     * Without a pending check, the base class handles the restore as usual.
     */
    @Override
    public void onPurchaseRestored(PurchaseConstants.SubscriptionType subscriptionType, PurchaseConstants.InAppStore storeName, String storeAccountName, String orderId, String orderToken, String purchaseInfo) {
        if (mStoreCheckPending) {
            // Still subscribed: keep the purchase and check again later, without a dialog.
            mStoreCheckPending = false;
            saveStorePurchase(true, subscriptionType, storeName, storeAccountName, orderId, orderToken, purchaseInfo);
        } else {
            super.onPurchaseRestored(subscriptionType, storeName, storeAccountName, orderId, orderToken, purchaseInfo);
        }
    }

    /**
     * A restore failure not tied to this check goes to the base class unchanged.
     */
    @Override
    public void onPurchaseRestoreFailure(PurchaseConstants.InAppStore storeName, String storeAccountName, String orderId, String orderToken, String productId) {
        if (!mStoreCheckPending) {
            super.onPurchaseRestoreFailure(storeName, storeAccountName, orderId, orderToken, productId);
            return;
        }
        // The store no longer reports the subscription: end as the Lucie check does.
        mStoreCheckPending = false;
        clearLucieCredentials();
        // The dialog's only button signs the user out, so dismissal through it always ends the
        // session.
        new AlertDialog.Builder(this).setTitle(R.string.error_verify_sub_title).setMessage(R.string.error_verify_sub)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        NavigationUtil.signOut(HomeActivity.this, null);
                    }
                }).show();
    }

    /**
     * Runs a Lucie entitlement check only after the next-auth date has passed and with network;
     * success moves that date forward, denial clears credentials and signs out, and an expired
     * token triggers one refresh and recheck.
     */
    protected void verifySubscriptionWithLucie(final int attempt, final int maxAttempts) {
        long timeNow = Calendar.getInstance().getTimeInMillis();

        if ((mUserPreferences.getNextAuthDateMillis() < timeNow)
                && NetworkUtils.isNetworkReachable(this)) {

            CheckEntitlementsTask task = new CheckEntitlementsTask();
            task.registerOnCompleteCallback(new Task.Callback<AuthToken>() {
                @Override
                public void onTaskSuccess(AuthToken data) {
                    // The next check date is now plus the server's interval: for example, 86400
                    // seconds sets it 86,400,000 ms later, so resumes within that day skip the
                    // check.
                    if (isAccessAllowed(data)) {
                        // Use the token to update the next check date
                        long nextAuthCheckInSeconds = data.getNextAuthCheckInSeconds();
                        mUserPreferences.setNextAuthCheckInSeconds(nextAuthCheckInSeconds);

                        mUserPreferences.setNextAuthDateMillis(Calendar.getInstance()
                                .getTimeInMillis() + nextAuthCheckInSeconds * 1000);
                    } else {
                        // Remove Timestamp and Lucie/User Auth Tokens
                        clearLucieCredentials();
                        // The dialog is built and shown through runOnUiThread, so it runs on the
                        // main thread whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        HomeActivity.this);
                                builder.setTitle(getResources().getString(
                                        R.string.error_verify_sub_title));
                                builder.setMessage(
                                        getResources().getString(R.string.error_verify_sub))
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                        NavigationUtil.signOut(HomeActivity.this,
                                                                null);
                                                    }
                                                });
                                builder.show();
                            }
                        });
                    }

                }

                @Override
                public void onTaskFailure(Task.Error error, boolean dupRequest) {
                    Log.d(TAG, String.format("GetEntitlements failed: %s", error));
                    // Only failures carrying a LucieException and not coded -500 are examined;
                    // others are just logged, the next-auth date stays in the past, and the check
                    // runs again on the next resume.
                    if (error.getCode() != -500
                            && error.getObject() instanceof LucieException) {

                        // Get the HTTP response code
                        LucieException ex = (LucieException) error.getObject();
                        // A 410 within the attempt limit refreshes the token once. The first check
                        // runs at attempt 0, and the recheck after refresh runs at maxAttempts +
                        // 1, which is 3, so a second 410 fails the attempt <= 2 test and no
                        // further refresh follows.
                        if (ex.getCode() == 410
                                && (attempt <= maxAttempts)) {
                            // If auth token is expired or invalid, refresh it
                            // once and check again
                            RefreshAuthTokenTask refreshTokenTask = new RefreshAuthTokenTask(
                                    mUserPreferences.getLucieToken());
                            refreshTokenTask
                                    .registerOnCompleteCallback(new Task.Callback<AuthToken>() {
                                        @Override
                                        public void onTaskSuccess(AuthToken data) {
                                            // The new token is saved before the recheck, because
                                            // CheckEntitlementsTask reads the token from
                                            // preferences when it runs.
                                            mUserPreferences.setLucieToken(data.getToken());
                                            // Call again with the new token
                                            checkAuthIfNeeded(maxAttempts + 1);
                                        }

                                        @Override
                                        public void onTaskFailure(Task.Error error, boolean dupRequest) {
                                            Log.e("TAG", String.format(
                                                    "refresh token error %s", error));
                                        }

                                        @Override
                                        public void onTaskProgress(Integer progress) {
                                        }
                                    });
                            refreshTokenTask.start();
                        }
                    }

                }

                @Override
                public void onTaskProgress(Integer progress) {

                }
            });
            task.start();
        }
    }

    // Check Entitlements from Lucie
    public class CheckEntitlementsTask extends Task<AuthToken> {

        @Override
        protected AuthToken run() throws Exception {
            // retrieve credentials from user preferences
            LucieConfiguration mLucieConfiguration = ServiceFactory.getLucieConfiguration();
            TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
            DataAdapter adapter = new EntitlementsJsonDataAdapter();

            Entitlements response = (Entitlements) lucieService.getEntitlements(
                    mLucieConfiguration, mUserPreferences.getLucieToken(), adapter);
            AuthToken responseToken = response.getAuthToken();
            return responseToken;

        }
    }

    // Refresh auth token from Lucie
    public class RefreshAuthTokenTask extends Task<AuthToken> {
        private String mExpiredToken;

        public RefreshAuthTokenTask(String expiredToken) {
            mExpiredToken = expiredToken;
        }

        @Override
        protected AuthToken run() throws Exception {
            LucieConfiguration mLucieConfiguration = ServiceFactory.getLucieConfiguration();
            TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
            DataAdapter adapter = new AuthTokenXMLAdapter();

            AuthToken responseToken = lucieService.refreshToken(mLucieConfiguration, mExpiredToken,
                    adapter);
            return responseToken;
        }
    }
}
