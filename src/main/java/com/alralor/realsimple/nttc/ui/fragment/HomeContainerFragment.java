/*
 * Hosts a stack of child fragments inside the pager content view. A category-and-time selection
 * screen sits at the base, with recipe list screens (main, sponsored and search results) and a
 * recipe detail screen stacked above it, each added to the child back stack under a tag built from
 * a string resource. Each selection method stores its criteria bundle, adds the target child
 * fragment if it is not already added, and restarts a loader. The loader's callback answers
 * through showRecipeList, showSponsoredCategoryRecipeList or showRecipe, which push the data into
 * the child fragment and switch action bar items. mBackStackItemsCount tracks the entries this
 * class pushed and popped, so the back stack listener can tell when the user popped a screen.
 * Selection and detail arguments are saved with the instance state and replayed when the view
 * state is restored, and the host activity must implement HostActivityCallbacks.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.loader.callback.RecipeListCursorLoaderCallback;
import com.alralor.realsimple.nttc.db.loader.callback.RecipeLoaderCallback;
import com.alralor.realsimple.nttc.db.loader.callback.SearchRecipeListCursorLoaderCallback;
import com.alralor.realsimple.nttc.db.loader.callback.SponsoredCategoryRecipeListLoaderCallback;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class HomeContainerFragment extends BaseFragment
        implements RecipeListCursorLoaderCallback.LoaderHost,
        RecipeLoaderCallback.LoaderCallbackDelegate,
        SearchRecipeListCursorLoaderCallback.LoaderHost,
        SponsoredCategoryRecipeListLoaderCallback.LoaderHost {
    /**
     * Loader ids for the LoaderManager; each id has its own callback, so restarting one kind of
     * list does not replace another.
     */
    private static final int CALLBACK_ID_ALL_RECIPE_LIST = 1;
    private static final int CALLBACK_ID_RECIPE_DETAIL = 2;
    private static final int CALLBACK_ID_RECIPE_SEARCH_LIST = 8;
    private static final int CALLBACK_ID_RECIPE_SPONSORED_CATEGORY_LIST = 7;
    protected static final String TAG = HomeContainerFragment.class.getSimpleName();
    /**
     * Keys under which the current fragment tag and the selection and detail bundles are written
     * to, and read back from, the saved instance state.
     */
    public static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";
    public static final String RECIPE_SELECTION_ARG_BUNDLE_PARAM_NAME = TAG + ".selectionArgBundle";
    public static final String RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME = TAG + ".recipeDetailArgBundle";

    /**
     * Set in onAttach and cleared in onDetach; a null value means the fragment is detached.
     */
    protected HostActivityCallbacks mHostActivity;
    protected LayoutInflater mInflater = null;
    protected CategoryAndTimeSelectionFragment mCategoryAndTimeSelectionFragment = null;
    protected RecipeSelectionListFragment mRecipeSelectionListFragment = null;
    protected RecipeListCursorLoaderCallback mRecipeListCursorLoaderCallback = null;
    protected RecipeLoaderCallback mRecipeLoaderCallback = null;
    protected RecipeSelectionListFragment mSponsoredCategoryRecipeSelectionListFragment = null;
    protected SearchRecipeListCursorLoaderCallback mSearchRecipeListCursorLoaderCallback = null;
    protected SponsoredCategoryRecipeListLoaderCallback mSponsoredCategoryRecipeListCursorLoaderCallback = null;
    protected RecipeDetailFragment mRecipeDetailFragment = null;
    /**
     * Tag of the last base fragment shown; it is saved and restored with the instance state.
     */
    protected String mCurrentFragmentKey = "";
    /**
     * Criteria behind the current list. It is read on restore to rebuild the list, and reused by
     * onPerformSearch.
     */
    protected Bundle mRecipeSelectionArgs = null;
    /**
     * Arguments of the shown recipe detail. It is cleared when the stack shrinks, so a restore
     * does not reopen a detail the user already left.
     */
    protected Bundle mRecipeDetailArg = null;
    /**
     * Count of the back stack entries this class pushed or popped, kept beside the manager's real
     * count.
     */
    protected int mBackStackItemsCount = 0;

    public interface HostActivityCallbacks {
        void onHomeContainerViewSetupComplete(Bundle fragmentArguments);
    }

    protected final ContentObserver mRecipeListCursorObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (!isAdded()) {
                return;
            }
        }
    };

    /**
     * Listens on the child fragment manager, not the activity's, so it only sees pushes and pops
     * of this container's children.
     */
    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            CustomLog.d(TAG, "FragmentManager.OnBackStackChangedListener onBackStackChanged");
            FragmentManager fragmentManager = getChildFragmentManager();
            int stackCount = fragmentManager.getBackStackEntryCount();
            // A real count below the tracked one means an entry was popped. For example, tracked 3
            // and real 2 after leaving the detail screen clears the detail argument and refreshes
            // the menus for the new top fragment.
            if (stackCount < mBackStackItemsCount) {
                mRecipeDetailArg = null;
                onPagerResumeFragment();
            }
        }
    };

    @Override
    public void showSponsoredCategoryRecipeList(Cursor recipesCursor, boolean loaderReset, Bundle recipeSelectionCriteriaArgs) {
        // The selection is stored and any detail argument dropped, so a saved state now restores
        // this list and not a detail screen.
        mRecipeSelectionArgs = recipeSelectionCriteriaArgs;
        mRecipeDetailArg = null;
        // The data is delivered only if the sponsored list fragment was created by
        // getRecipeListForSponsoredCategory; otherwise the cursor is ignored.
        if (mSponsoredCategoryRecipeSelectionListFragment != null) {
            mSponsoredCategoryRecipeSelectionListFragment.setData(recipesCursor, loaderReset, recipeSelectionCriteriaArgs);
            showRecipeMenuActionBarItems(mOptionsMenu, true, false);
        }
    }

    public void checkSponsoredRecipeState() {
        // Delegates to the base selection fragment, which showFragmentCategoryAndTimeSelection
        // sets during view-state restore.
        mCategoryAndTimeSelectionFragment.checkSponsoredRecipeState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes onCreateOptionsMenu run for this fragment, so mOptionsMenu gets set.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fragmentManager = getChildFragmentManager();
        // The listener is attached in onStart and removed in onStop, so stack changes while the
        // fragment is stopped do not trigger menu refreshes.
        fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;
        // Inflated with attachToRoot false; the framework attaches the returned view to the
        // container.
        ViewGroup homeFragmentView = (ViewGroup)inflater.inflate(R.layout.view_home_tab_container, container, false);
        return homeFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host activity must implement the callbacks interface

        if (!(activity instanceof HostActivityCallbacks)) {
            // Fails fast when the host cannot receive onHomeContainerViewSetupComplete, which
            // onViewStateRestored calls.
            throw new ClassCastException(activity.toString() +
                    " must implement " + HostActivityCallbacks.class.getSimpleName());
        }

        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onPagerResumeFragment skips menu setup while detached.
        mHostActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either bundle may be null; then nothing is restored for it and onViewStateRestored
        // treats the state as empty.
        outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
        outState.putBundle(RECIPE_SELECTION_ARG_BUNDLE_PARAM_NAME, mRecipeSelectionArgs);
        outState.putBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME, mRecipeDetailArg);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Fields must be restored before the base fragment is shown and before the branch below
        // reads them.
        restoreSavedAttributes(savedInstanceState);
        // Finds the base selection fragment by tag, or creates it, so it is present before any
        // list is stacked on it.
        showFragmentCategoryAndTimeSelection(savedInstanceState);

        // With no saved selection and no saved detail, this is a fresh start, and the host is told
        // that setup is complete with null arguments.
        if (mRecipeSelectionArgs == null && mRecipeDetailArg == null) {
            mHostActivity.onHomeContainerViewSetupComplete(null);
        } else {
            // The flag defaults to false, so bundles without it reload the main category and time
            // list.
            boolean sponsoredCategorySelected = mRecipeSelectionArgs.getBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, false);
            if (sponsoredCategorySelected) {
                getRecipeListForSponsoredCategory(mRecipeSelectionArgs);
            } else {
                getRecipeListForMainCategoryAndTime(mRecipeSelectionArgs);
            }
            // The detail is shown after the list so that its back stack entry sits above the list
            // entry.
            if (mRecipeDetailArg != null) {
                showRecipeDetail(mRecipeDetailArg);
            }
        }
    }

    /**
     * Bundle.getString with a default value needs API level 12, hence the target API annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void restoreSavedAttributes(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");

            mRecipeSelectionArgs = savedInstanceState.getBundle(RECIPE_SELECTION_ARG_BUNDLE_PARAM_NAME);
            mRecipeDetailArg = savedInstanceState.getBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME);
            // Resynced from the manager because the restored child manager keeps its own stack
            // while this field starts again at zero.
            mBackStackItemsCount = getChildFragmentManager().getBackStackEntryCount();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onCreateOptionsMenu()");
        inflater.inflate(R.menu.menu_home, menu);
        // Stored so that later calls to showRecipeMenuActionBarItems can switch its items.
        this.mOptionsMenu = menu;
        saveSearchActionView();
        setupShareMenuItem();
        setupSearchMenuItem();
    }

    @Override
    protected void setupShareActionProvider() {
        // The share intent is set only when the detail fragment holds a recipe; otherwise the
        // provider keeps whatever it had.
        if (mShareActionProvider != null) {
            Intent shareIntent = shareRecipeWithIntent();
            if (shareIntent != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.search_action:
                // Search opens only for signed-in users, but the item is reported as handled
                // either way, so it never reaches the superclass.
                if (mApplication.isSignedIn())
                    onSearchRequested();
                handled = true;
                break;
            case R.id.share_action:
                Intent shareIntent = shareRecipeWithIntent();
                if (shareIntent != null) {
                    startActivity(Intent.createChooser(shareIntent, "Share using"));
                    // Sharing is tracked only when a share intent could be built, so a tap with no
                    // recipe loaded records nothing.
                    TrackingHelper.trackRecipeSharing(mPlatformFromShareActionProvider);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void showFragmentCategoryAndTimeSelection(Bundle savedInstanceState) {
        CustomLog.d(TAG, "showFragmentCategoryAndTimeSelection()");
        // The same tag is built on every call, so an instance kept by the child manager across
        // recreation is found again and not duplicated.
        String fragmentTagKey = "fragment-" + getResources().getString(R.string.fragment_home_categoryandtimeselectionlist);
        mCategoryAndTimeSelectionFragment = (CategoryAndTimeSelectionFragment)getChildFragmentManager().findFragmentByTag(fragmentTagKey);
        if (mCategoryAndTimeSelectionFragment == null) {
            mCategoryAndTimeSelectionFragment = new CategoryAndTimeSelectionFragment();
            CustomLog.d(TAG, "created new fragment for :" + fragmentTagKey);
        } else {
            CustomLog.d(TAG, "found the fragment for :" + fragmentTagKey);
        }
        // Unlike the other screens, this one uses replace, so whatever fills the container is
        // swapped out. Each push raises the tracked count to match the new stack entry.
        if (!mCategoryAndTimeSelectionFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().replace(R.id.pagerContentView, mCategoryAndTimeSelectionFragment, fragmentTagKey).addToBackStack(fragmentTagKey).commit();
        }
        this.mCurrentFragmentKey = fragmentTagKey;
    }

    public void getAllRecipeList(boolean deepLinkRecipe, Bundle deepLinkArgs) {
        CustomLog.d(TAG, "getAllRecipeList()");
        // Build selection data covering all categories
        String ALL = getResources().getString(R.string.category_all);
        // Category, main dish and category label use the lowercase "all" string, the dish label
        // uses uppercase, and the time is fixed at id "40", with "40 " prefixed to the time unit
        // label.
        String categoryId = ALL.toLowerCase();
        String timeId = "40";
        String mainDishId = ALL.toLowerCase();
        String categoryLabel = ALL.toLowerCase();
        String timeLabel = "40 " + getResources().getString(R.string.configuration_recipe_tab_recipetime_label);
        String mainDishLabel = ALL.toUpperCase();
        Bundle args = new Bundle();
        // A null token marks the criteria as a plain category listing and not a search.
        args.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, null);
        args.putBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, false);
        args.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_ID_KEY, categoryId);
        args.putString(RecipeSelectionCriteria.TOTAL_TIME_ID_KEY, timeId);
        args.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_ID_KEY, mainDishId);
        args.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_LABEL_KEY, categoryLabel);
        args.putString(RecipeSelectionCriteria.TOTAL_TIME_LABEL_KEY, timeLabel);
        args.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_LABEL_KEY, mainDishLabel);
        getRecipeListForMainCategoryAndTime(args);
        // The deep link is forwarded only after the list fragment field has been assigned by the
        // call above.
        if (deepLinkRecipe) {
            mRecipeSelectionListFragment.onDeepLinkInvoked(deepLinkArgs);
        }
    }

    public void getRecipeListForMainCategoryAndTime(Bundle selectionCriteriaArgs) {
        CustomLog.d(TAG, "getRecipeListForMainCategoryAndTime()");
        // Stored before the loader restarts, so showRecipeList and a state save both see the same
        // criteria.
        mRecipeSelectionArgs = selectionCriteriaArgs;
        String fragmentHomeRecipeListTag = "fragment-" + getResources().getString(R.string.fragment_home_reciperesultslist);
        mRecipeSelectionListFragment = (RecipeSelectionListFragment)getChildFragmentManager().findFragmentByTag(fragmentHomeRecipeListTag);
        if (mRecipeSelectionListFragment == null) {
            mRecipeSelectionListFragment = new RecipeSelectionListFragment();
        }

        // The fragment is pushed only once; later calls reuse the fragment on the stack and only
        // reload its data.
        if (!mRecipeSelectionListFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.pagerContentView, mRecipeSelectionListFragment, fragmentHomeRecipeListTag).addToBackStack(fragmentHomeRecipeListTag).commit();
        }
        // The callback is created once per loader id and then repointed at this fragment, which
        // matters after recreation when the old host instance is gone.
        if (mRecipeListCursorLoaderCallback == null) {
            mRecipeListCursorLoaderCallback = new RecipeListCursorLoaderCallback(this, CALLBACK_ID_ALL_RECIPE_LIST);
        } else {
            // we already have the loader, just point it at this host
        mRecipeListCursorLoaderCallback.setHostContext(this);
        }
        // restartLoader drops any running load under this id and starts over with the new
        // criteria; results arrive in showRecipeList.
        getLoaderManager().restartLoader(CALLBACK_ID_ALL_RECIPE_LIST, selectionCriteriaArgs, mRecipeListCursorLoaderCallback);
    }

    public void getRecipeListForSponsoredCategory(Bundle selectionCriteriaArgs) {
        CustomLog.d(TAG, "getRecipeListForSponsoredCategory()");
        mRecipeSelectionArgs = selectionCriteriaArgs;
        String fragmentHomeSponsoredCategoryRecipeListTag = "fragment-" + getResources().getString(R.string.fragment_home_sponsoredcategoryreciperesultslist);
        mSponsoredCategoryRecipeSelectionListFragment = (RecipeSelectionListFragment)getChildFragmentManager().findFragmentByTag(fragmentHomeSponsoredCategoryRecipeListTag);
        if (mSponsoredCategoryRecipeSelectionListFragment == null) {
            mSponsoredCategoryRecipeSelectionListFragment = new RecipeSelectionListFragment();
        }
        // The sponsored list receives its criteria as fragment arguments as well as through the
        // loader result.
        mSponsoredCategoryRecipeSelectionListFragment.setArguments(selectionCriteriaArgs);
        if (!mSponsoredCategoryRecipeSelectionListFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.pagerContentView, mSponsoredCategoryRecipeSelectionListFragment, fragmentHomeSponsoredCategoryRecipeListTag).addToBackStack(fragmentHomeSponsoredCategoryRecipeListTag).commit();
        }
        if (mSponsoredCategoryRecipeListCursorLoaderCallback == null) {
            mSponsoredCategoryRecipeListCursorLoaderCallback = new SponsoredCategoryRecipeListLoaderCallback(this, CALLBACK_ID_RECIPE_SPONSORED_CATEGORY_LIST);
        } else {
            // we already have the loader, just point it at this host
        mSponsoredCategoryRecipeListCursorLoaderCallback.setHostContext(this);
        }
        // Results arrive in showSponsoredCategoryRecipeList under the sponsored loader id.
        getLoaderManager().restartLoader(CALLBACK_ID_RECIPE_SPONSORED_CATEGORY_LIST, selectionCriteriaArgs, mSponsoredCategoryRecipeListCursorLoaderCallback);
    }

    public void getRecipeListForSearchToken(Bundle selectionCriteriaArgs) {
        CustomLog.d(TAG, "getRecipeListForMainCategoryAndTime()");
        // A detail screen on top is popped first, so the search results list becomes the visible
        // fragment.
        popRecipeDetailFragmentIfOnStackTop();
        mRecipeSelectionArgs = selectionCriteriaArgs;
        String fragmentHomeRecipeListTag = "fragment-" + getResources().getString(R.string.fragment_home_reciperesultslist);
        mRecipeSelectionListFragment = (RecipeSelectionListFragment)getChildFragmentManager().findFragmentByTag(fragmentHomeRecipeListTag);
        if (mRecipeSelectionListFragment == null) {
            mRecipeSelectionListFragment = new RecipeSelectionListFragment();
        }

        if (!mRecipeSelectionListFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.pagerContentView, mRecipeSelectionListFragment, fragmentHomeRecipeListTag).addToBackStack(fragmentHomeRecipeListTag).commit();
        }
        // Search uses its own callback and loader id, but it shows results in the same list
        // fragment and under the same tag as the main list.
        if (mSearchRecipeListCursorLoaderCallback == null) {
            mSearchRecipeListCursorLoaderCallback = new SearchRecipeListCursorLoaderCallback(this, CALLBACK_ID_RECIPE_SEARCH_LIST);
        } else {
            // we already have the loader, just point it at this host
        mSearchRecipeListCursorLoaderCallback.setHostContext(this);
        }
        getLoaderManager().restartLoader(CALLBACK_ID_RECIPE_SEARCH_LIST, selectionCriteriaArgs, mSearchRecipeListCursorLoaderCallback);
    }

    protected void popRecipeDetailFragmentIfOnStackTop() {
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
        // Identity is compared with the current top fragment, so only the detail screen this class
        // created is popped.
        if (currentFragment == mRecipeDetailFragment) {
            try {
                // The tracked count is lowered only if the pop returns without throwing; a failure
                // is logged and the count is left unchanged.
                fragmentManager.popBackStackImmediate();
                mBackStackItemsCount--;
            } catch (Exception e) {
                CustomLog.e(TAG, "Could not pop back stack: " + e.getMessage());
            }
        }
    }

    public void showRecipeDetail(Bundle selectionCriteriaArgs) {
        CustomLog.d(TAG, "showRecipeDetail()");
        // Kept so onSaveInstanceState can save the open recipe and a restore can reopen it.
        mRecipeDetailArg = selectionCriteriaArgs;
        String fragmentHomeRecipeDetailTag = "fragment-" + getResources().getString(R.string.fragment_home_reciperecipedetail);
        mRecipeDetailFragment = (RecipeDetailFragment)getChildFragmentManager().findFragmentByTag(fragmentHomeRecipeDetailTag);
        if (mRecipeDetailFragment == null) {
            mRecipeDetailFragment = new RecipeDetailFragment();
        }
        // The share item is set up before the recipe loads; shareRecipeWithIntent returns null
        // until the detail fragment holds a recipe.
        setupShareMenuItem();
        // Arguments are set on a fragment that is either newly created or found by tag, before it
        // is pushed.
        mRecipeDetailFragment.setArguments(mRecipeDetailArg);
        if (!mRecipeDetailFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.pagerContentView, mRecipeDetailFragment, fragmentHomeRecipeDetailTag).addToBackStack(fragmentHomeRecipeDetailTag).commit();
        }
        if (mRecipeLoaderCallback == null) {
            mRecipeLoaderCallback = new RecipeLoaderCallback(this, CALLBACK_ID_RECIPE_DETAIL);
        } else {
            // we already have the loader, just point it at this host
        mRecipeLoaderCallback.setContext(this);
        }
        // The loaded recipe comes back through showRecipe, which passes it to
        // mRecipeDetailFragment.
        getLoaderManager().restartLoader(CALLBACK_ID_RECIPE_DETAIL, selectionCriteriaArgs, mRecipeLoaderCallback);
    }

    public boolean isFragmentStackAtBase() {
        boolean atBase = true;
        FragmentManager fragmentManager = getChildFragmentManager();
        // One entry is the base selection screen, so any count above one means a list or detail
        // sits on top.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            atBase = false;
        }
        CustomLog.d(HomeContainerFragment.TAG, "isFragmentStackAtBase()=" + atBase + " stackEntryCount=" + fragmentManager.getBackStackEntryCount());
        return atBase;
    }

    @Override
    public void onDeepRecipesDownLoadEnd(int deepRecipesCheckPointTotal) {
        // A checkpoint total above 0 means a new recipe set was loaded, so let the visible fragment react to it.
        if (deepRecipesCheckPointTotal > 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
            if (currentFragment != null) {
                currentFragment.onDeepRecipesDownLoadEnd(deepRecipesCheckPointTotal);
                if (currentFragment == mCategoryAndTimeSelectionFragment) {
                }
            }
            checkSponsoredRecipeState();
        }
    }

    @Override
    public boolean onBackPressed() {
        CustomLog.d(TAG, "onBackPressed()");
        boolean handled = false;
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
        // An expanded search view is collapsed first and consumes the back press without touching
        // the stack.
        if (mSearchView != null && !mSearchView.isIconified()) {
            closeSearchView();
            handled = true;
        } else {
            if (currentFragment != null) {
                // The top child gets the first chance to handle back, for example to close
                // something of its own.
                handled = currentFragment.onBackPressed();
            }
            CustomLog.d(TAG, "onBackPressed() handled = " + handled);
            if (!handled) {
                boolean fragmentPopped = false;
                // The last entry is never popped, so the base screen stays, and a false result
                // lets the activity handle back itself. For example, with 3 entries one pop leaves
                // 2.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    try {
                        fragmentPopped = fragmentManager.popBackStackImmediate();
                        mBackStackItemsCount--;
                    } catch (Exception e) {
                        CustomLog.e(TAG, "Could not pop back stack: " + e.getMessage());
                    }
                }
                CustomLog.d(TAG, "onBackPressed() fragmentPopped = " + fragmentPopped);
                handled = fragmentPopped;
            }
        }
        return handled;
    }

    @Override
    public boolean onDeepLinkInvoked(Bundle deepLinkArgs) {
        CustomLog.d(TAG, "onDeepLinkInvoked()");
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
        String deepLinkType = deepLinkArgs.getString(RecipeSelectionCriteria.DEEP_LINK_TYPE);
        // Recipe links need the list screen on top, and every other link type needs the base
        // selection screen.
        if ("recipe".equals(deepLinkType)) {
            // More than two entries means something is stacked above the list. Back is pressed
            // until the list is on top or back is no longer handled.
            if (fragmentManager.getBackStackEntryCount() > 2) {
                while (currentFragment != mRecipeSelectionListFragment) {
                    if (!onBackPressed()) {
                        break;
                    }
                    currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
                }
            }
            // With no list yet, the all-categories list is built and the deep link is passed on
            // from inside getAllRecipeList.
            if (mRecipeSelectionListFragment == null) {
                getAllRecipeList(true, deepLinkArgs);
            } else {
                mRecipeSelectionListFragment.onDeepLinkInvoked(deepLinkArgs);
            }
        } else {
            // Back is pressed until the base selection fragment is on top.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                while (currentFragment != mCategoryAndTimeSelectionFragment) {
                    onBackPressed();
                    currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
                }
            }
            if (mCategoryAndTimeSelectionFragment != null)
                mCategoryAndTimeSelectionFragment.onDeepLinkInvoked(deepLinkArgs);
        }

        // The deep link is always reported as handled, whatever branch ran.
        return true;
    }

    @Override
    public boolean onPagerResetStack() {
        CustomLog.d(TAG, "onPagerResetStack()");
        FragmentManager fragmentManager = getChildFragmentManager();
        String CategoryAndTimeSelectionTag =  "fragment-" + getResources().getString(R.string.fragment_home_categoryandtimeselectionlist);
        // Pops until only one entry remains. For example, with 3 entries two passes pop the detail
        // and the list, leaving the base.
        while (fragmentManager.getBackStackEntryCount() > 1) {
            CustomLog.d(TAG, "onPagerResetStack() stackEntryCount = " + fragmentManager.getBackStackEntryCount());
            try {
                BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
                // The top is popped only when it is not the base selection fragment, whose tag is
                // built the same way as in showFragmentCategoryAndTimeSelection.
                if (currentFragment != null && !currentFragment.getTag().equals(CategoryAndTimeSelectionTag)) {
                    // Only the CategoryAndTimeSelectionFragment is allowed to be on the stack
                    fragmentManager.popBackStackImmediate();
                    mBackStackItemsCount--;
                }
            } catch (Exception e) {
                CustomLog.e(TAG, "onPagerResetStack: Could not pop back stack: " + e.getMessage());
            }

        }
        return true;
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
        FragmentManager fragmentManager = getChildFragmentManager();
        // First let all child fragments update themselves
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onSetupLoginConditionalViewItems(propagateToChildren);
            }
        }

        // After the children update, the menu is refreshed for whichever fragment is on top.
        setupFragmentMenuItems();
        setupSearchMenuItem();
    }

    @Override
    public void showRecipeList(Cursor recipesCursor, boolean loaderReset, Bundle recipeSelectionCriteriaArgs) {
        CustomLog.d(TAG, "showRecipeList() all");
        // Cursor results are dropped if no list fragment exists. List screens show the items with
        // the flags (true, false), and the detail screen uses (false, true).
        if (mRecipeSelectionListFragment != null) {
            showRecipeMenuActionBarItems(mOptionsMenu, true, false);
            mRecipeSelectionListFragment.setData(recipesCursor, loaderReset, recipeSelectionCriteriaArgs);
        }
    }

    @Override
    public void showRecipe(RSRecipe recipe) {
        CustomLog.d(TAG, "showRecipe() with all recipe");
        // mRecipeDetailFragment is assigned in showRecipeDetail before its loader is restarted, so
        // it is set when this result arrives.
        mRecipeDetailFragment.setData(recipe);
        showRecipeMenuActionBarItems(mOptionsMenu, false, true);
    }

    @Override
    public void onPagerResumeFragment() {
        CustomLog.d(TAG, "onPagerResumeFragment()");
        // Skipped while detached, since menu setup needs the child fragment manager and the
        // options menu.
        if (mHostActivity != null) {
            setupFragmentMenuItems();
        }
    }

    protected void setupFragmentMenuItems() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The action bar state follows the top child fragment, matched by identity with the
        // fragments this class created.
        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
        if (currentFragment != null) {
            currentFragment.onPagerResumeFragment();
            if (currentFragment == mRecipeDetailFragment) {
                showRecipeMenuActionBarItems(mOptionsMenu, false, true);
            } else if (currentFragment == mRecipeSelectionListFragment) {
                // The main list is also refreshed each time it comes back to the top; the
                // sponsored list is not.
                mRecipeSelectionListFragment.RefreshRecipeList();
                showRecipeMenuActionBarItems(mOptionsMenu, true, false);
            } else if (currentFragment == mSponsoredCategoryRecipeSelectionListFragment) {
                showRecipeMenuActionBarItems(mOptionsMenu, true, false);
            } else if (currentFragment == mCategoryAndTimeSelectionFragment) {
                showRecipeMenuActionBarItems(mOptionsMenu, true, false);
            } else {
                // Any other fragment hides both groups of menu items.
                showRecipeMenuActionBarItems(mOptionsMenu, false, false);
            }
        }
    }

    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }

    /**
     * Returns null when no detail fragment exists or no recipe has loaded; callers then skip
     * sharing.
     */
    protected Intent shareRecipeWithIntent() {
        Intent intent = null;

        if (mRecipeDetailFragment != null) {
            RSRecipe recipe = mRecipeDetailFragment.getRecipe();
            if (recipe != null) {
                intent = createRecipeShareIntent(recipe);
            }
        }
        return intent;
    }

    @Override
    public void onPerformSearch(String searchToken) {
        CustomLog.d(TAG, "onPerformSearch: " + searchToken);
        // With no earlier selection, a new bundle holding only the search token is created.
        if (mRecipeSelectionArgs == null) {
            mRecipeSelectionArgs = new Bundle();
        }
        // The token is written into the current criteria bundle in place, so the category and time
        // values already in it go along with the search.
        mRecipeSelectionArgs.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, searchToken);
        getRecipeListForSearchToken(mRecipeSelectionArgs);
    }

    public void updateNote(String notesValue) {
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fragmentManager);
        // The note goes only to a detail screen that is on top; the instanceof test also rules out
        // null.
        if (currentFragment != null && currentFragment instanceof RecipeDetailFragment) {
            ((RecipeDetailFragment)currentFragment).setData(notesValue);
        }
    }

}
