/*
 * Hosts the favorites page as a container that stacks a favorite-recipe list child and a recipe
 * detail child in its child fragment manager, each added once under a tag and pushed onto the back
 * stack. showRecipeListView and showRecipeDetail attach the child and then restart a loader. That
 * loader's callback reports back through showFavoriteRecipeList or showRecipe, which hand the data
 * to the matching child and toggle the refresh and share menu items. mBackStackItemsCount mirrors
 * the back-stack size so the back-stack listener can tell a pop from a push and re-run
 * onPagerResumeFragment. Saved state keeps the current tag and the detail arguments, so a restored
 * instance reopens the detail view. The host activity must implement HostActivityCallbacks, which
 * receives search requests.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.loader.callback.FavoriteRecipeListLoaderCallback;
import com.alralor.realsimple.nttc.db.loader.callback.RecipeLoaderCallback;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

import java.util.List;

/**
 * Acts as the loader host for both loaders it starts: list results arrive in
 * showFavoriteRecipeList (loader id 3) and single-recipe results arrive in showRecipe (loader id
 * 4).
 */
public class FavoritesContainerFragment extends BaseFragment
        implements FavoriteRecipeListLoaderCallback.LoaderHost, RecipeLoaderCallback.LoaderCallbackDelegate {

    /**
     * Also prefixes the saved-state keys below, giving for example
     * "FavoritesContainerFragment.currentFragment", so the keys stay distinct from those of other
     * fragments sharing the bundle.
     */
    protected static String TAG = FavoritesContainerFragment.class.getSimpleName();

    public static final String CURRENT_FRAGMENT_KEY_PARAM_NAME =
            TAG + ".currentFragment";
    public static final String RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME =
            TAG + ".recipeDetailArgBundle";

    /**
     * Only set between onAttach and onDetach; onPagerResumeFragment does nothing while it is null.
     */
    protected HostActivityCallbacks mHostActivity;

    protected LayoutInflater mInflater = null;

    protected FavoriteRecipeListFragment mFavoriteRecipeListFragment = null;

    protected FavoriteRecipeDetailFragment mFavoriteRecipeDetailFragment = null;

    protected FavoriteRecipeListLoaderCallback mRecipeListLoaderCallback = null;

    protected RecipeLoaderCallback mRecipeLoaderCallback = null;

    /**
     * Tag of the child most recently shown, built as "fragment-" plus a string resource; stays ""
     * until a child is shown or restored.
     */
    protected String mCurrentFragmentKey = "";

    /**
     * Arguments of the open detail view; non-null means the detail is reopened after a state
     * restore, and it is cleared whenever the back stack shrinks.
     */
    protected Bundle mRecipeDetailArg = null;

    /**
     * Back-stack size as tracked by this class: incremented just before each add transaction,
     * decremented after each pop done here, and resynced from the fragment manager on restore.
     */
    protected int mBackStackItemsCount = 0;

    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            CustomLog.d(TAG, "FragmentManager.OnBackStackChangedListener onBackStackChanged");
            FragmentManager fragmentManager = getChildFragmentManager();
            int stackCount = fragmentManager.getBackStackEntryCount();
            // Because the count is bumped before an add commits, a landing push gives stackCount
            // equal to it and is ignored. A pop gives, for example, 1 against a tracked 2 (the
            // decrement runs after the pop call returns), so the detail arguments are dropped and
            // the now-visible child is refreshed.
            if (stackCount < mBackStackItemsCount) {
                mRecipeDetailArg = null;
                onPagerResumeFragment();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and this fragment contributes the
        // recipe menu.
        setHasOptionsMenu(true);

    }

    /**
     * The listener is registered here and removed in onStop, so back-stack changes are only
     * reacted to while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fragmentManager = getChildFragmentManager();

        // Add BackStackListener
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
        // Remove BackStackListener
        fragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the activity lacks the interface, so the cast below cannot
        // throw.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHostActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;

        // attachToRoot is false because the framework inserts the returned view into container
        // itself; children are later added to R.id.favorite_page_container inside it.
        ViewGroup containerView =
                (ViewGroup) inflater.inflate(R.layout.favorite_list_container_fragment, container,
                        false);

        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
        // When no detail is open this stores null, so the restore path reads back null and reopens
        // nothing.
        outState.putBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME, mRecipeDetailArg);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore the current fragment key and the recipe detail arguments, reopening the detail if any
        restoreSavedAttributes(savedInstanceState);
        // After a restore, showRecipeDetail finds the detail fragment already registered under its
        // tag, so it is not added a second time; only its loader is restarted.
        if (mRecipeDetailArg != null) {
            showRecipeDetail(mRecipeDetailArg);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onCreateOptionsMenu()");
        inflater.inflate(R.menu.recipe_detail_fragment_menu, menu);
        // Kept so loader callbacks and onPagerResumeFragment can later show or hide the refresh
        // and share items on this menu.
        mOptionsMenu = menu;
        saveSearchActionView();
        setupShareMenuItem();
        setupSearchMenuItem();
    }

    @Override
    protected void setupShareActionProvider() {
        // The provider only receives an intent once the detail child holds a recipe; showRecipe
        // calls this again after the recipe loads.
        if (mShareActionProvider != null) {
            // Create share intent for the current recipe
            Intent shareIntent = shareRecipeWithIntent();
            if (shareIntent != null) {
                // Pass the share intent to the provider
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.share_action: {
                // Create share intent for the current recipe
                Intent shareIntent = shareRecipeWithIntent();
                if (shareIntent != null) {
                    startActivity(Intent.createChooser(shareIntent, "Share using"));
                    TrackingHelper.trackRecipeSharing(mPlatformFromShareActionProvider);
                }
                // Reported as handled even when no recipe is loaded and nothing is shared, so the
                // item never falls through to the superclass.
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    // Bundle.getString(String, String) requires API 12
    @TargetApi(12)
    protected void restoreSavedAttributes(Bundle savedInstanceState) {
        // Does nothing on a fresh start, where the bundle is null. The count is re-read from the
        // fragment manager because the restored child back stack outlives the field's default of
        // 0.
        if (savedInstanceState != null) {
            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
            mRecipeDetailArg = savedInstanceState.getBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME);
            mBackStackItemsCount = getChildFragmentManager().getBackStackEntryCount();
        }
    }

    @Override
    public void onPagerPauseFragment() {
    }

    @Override
    public void onPagerResumeFragment() {
        CustomLog.d(TAG, "onPagerResumeFragment()");
        if (mHostActivity != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
            if (currentFragment == null) {
                showRecipeListView(new Bundle());
            } else {
                currentFragment.onPagerResumeFragment();
                if (currentFragment == mFavoriteRecipeDetailFragment) {
                    showRecipeMenuActionBarItems(mOptionsMenu, // Menu
                            false, // Show refresh
                            true); // Show share
                } else if (currentFragment == mFavoriteRecipeListFragment) {
                    showRecipeListView(new Bundle());
                    showRecipeMenuActionBarItems(mOptionsMenu, // Menu
                            true, // Show refresh
                            false); // Show share
                }
            }
        }
    }

    /**
     * Attaches the list child at most once and reloads its data on every call; an empty bundle
     * means no selection criteria.
     */
    public void showRecipeListView(Bundle selectionCriteriaArgs) {
        CustomLog.d(TAG, "showRecipeListView()");
        String fragmentTagKey = "fragment-" + getResources()
                .getString(R.string.fragment_favorites_list_tag_key);

        // Reuse an existing fragment if one is already registered under this tag
        mFavoriteRecipeListFragment = (FavoriteRecipeListFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentTagKey);

        if (mFavoriteRecipeListFragment == null) {
            // If not, instantiate it
            mFavoriteRecipeListFragment = new FavoriteRecipeListFragment();
        }

        // The isAdded check prevents a second add and a duplicate back-stack entry; the tracked
        // count only grows when a transaction is actually made.
        if (!mFavoriteRecipeListFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction()
                    .add(R.id.favorite_page_container, mFavoriteRecipeListFragment, fragmentTagKey)
                    .addToBackStack(fragmentTagKey)
                    .commit();
        }

        mCurrentFragmentKey = fragmentTagKey;

        // One callback instance is reused across calls; setHostContext points the existing one at
        // this fragment again.
        if (mRecipeListLoaderCallback == null) {
            mRecipeListLoaderCallback =
                    new FavoriteRecipeListLoaderCallback(this, 3);
        } else {
            mRecipeListLoaderCallback.setHostContext(this);
        }

        // restartLoader discards any previous loader with id 3, so each call starts a fresh query
        // whose results reach showFavoriteRecipeList.
        getLoaderManager().restartLoader(
                3,
                selectionCriteriaArgs,
                mRecipeListLoaderCallback);
    }

    public void showRecipeDetail(Bundle selectionCriteriaArgs) {
        String fragmentTagKey = "fragment-" + getResources()
                .getString(R.string.fragment_favorites_detail_tabs_tag_key);

        // Stored before anything else so onSaveInstanceState can persist these arguments and a
        // restore can replay this call.
        mRecipeDetailArg = selectionCriteriaArgs;
        mCurrentFragmentKey = fragmentTagKey;
        // Reuse an existing fragment if one is already registered under this tag
        mFavoriteRecipeDetailFragment = (FavoriteRecipeDetailFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentTagKey);

        if (mFavoriteRecipeDetailFragment == null) {
            // If not, instantiate it
            mFavoriteRecipeDetailFragment = new FavoriteRecipeDetailFragment();
        }

        if (!mFavoriteRecipeDetailFragment.isAdded()) {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction()
                    .add(R.id.favorite_page_container, mFavoriteRecipeDetailFragment, fragmentTagKey)
                    .addToBackStack(fragmentTagKey)
                    .commit();
        }

        if (mRecipeLoaderCallback == null) {
            mRecipeLoaderCallback = new RecipeLoaderCallback(this, 4);
        } else {
            mRecipeLoaderCallback.setContext(this);
        }

        // Loader id 4 delivers its recipe to showRecipe, which fills the detail fragment assigned
        // above.
        getLoaderManager().restartLoader(
                4,
                selectionCriteriaArgs,
                mRecipeLoaderCallback);
    }

    @Override
    public void onDeepRecipesDownLoadEnd(int deepRecipesCheckPointTotal) {
        // Totals of zero or below are ignored; otherwise only the top child is told, not every
        // child.
        if (deepRecipesCheckPointTotal > 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
            if (currentFragment != null) {
                currentFragment.onDeepRecipesDownLoadEnd(deepRecipesCheckPointTotal);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        CustomLog.d(TAG, "onBackPressed()");

        String listFragmentTag =
                "fragment-" + getResources().getString(R.string.fragment_favorites_list_tag_key);

        FragmentManager fragmentManager = getChildFragmentManager();

        BaseFragment currentChildFragment = (BaseFragment) getCurrentFragment(fragmentManager);

        boolean handled = false;

        if (mSearchView != null && !mSearchView.isIconified()) {
            closeSearchView();
            handled = true;
        } else {
            // Let the current child handle the back press; otherwise pop it unless it is the root list view
            if (currentChildFragment != null) {
                // Give fragment a chance to respond to onBackPress
                handled = currentChildFragment.onBackPressed();
                if (!handled) {
                    if (!currentChildFragment.getTag().equals(listFragmentTag)) {
                        try {
                            handled = fragmentManager.popBackStackImmediate();
                            mBackStackItemsCount--;
                        } catch (Exception ex) {
                            CustomLog.e(TAG, "Could not pop back stack: " + ex.getMessage());
                        }
                    }
                }
            }
            CustomLog.d(TAG, "onBackPressed() handled = " + handled);
        }
        return handled;
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
        // Propagate event down to child fragments
        FragmentManager fragmentManager = getChildFragmentManager();
        // Every registered child is notified, not just the top one, and then this fragment
        // refreshes its own search menu item.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onSetupLoginConditionalViewItems(propagateToChildren);
            }
        }
        setupSearchMenuItem();
    }

    @Override
    public void onFavoritesRefreshedFromCommunity(boolean propagateToChildren) {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onFavoritesRefreshedFromCommunity()");
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
        if (currentFragment != null) {
            // Both branches reload the list. With the detail on top, the list is already added, so
            // no transaction is made and the detail stays visible while the list data refreshes
            // underneath it.
            if (currentFragment == mFavoriteRecipeDetailFragment) {
                showRecipeListView(new Bundle());
            } else if (currentFragment == mFavoriteRecipeListFragment) {
                showRecipeListView(new Bundle());
            }
        }
    }

    @Override
    public void showFavoriteRecipeList(List<RecipeDataFromCursor> favoriteRecipes,
                                       boolean loaderReset,
                                       Bundle recipeSelectionCriteriaArgs) {
        CustomLog.d(TAG, "showRecipeList() with favoriteRecipes ");
        // A loader reset leaves the list untouched; the menu is switched to refresh-only just when
        // the list is the visible child.
        if (!loaderReset && mFavoriteRecipeListFragment != null) {
            mFavoriteRecipeListFragment
                    .setData(favoriteRecipes, loaderReset, recipeSelectionCriteriaArgs);
            FragmentManager fragmentManager = getChildFragmentManager();
            BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
            if (currentFragment != null) {
                if (currentFragment == mFavoriteRecipeListFragment) {
                    showRecipeMenuActionBarItems(mOptionsMenu, true, false);
                }
            }
        }
    }

    @Override
    public void showRecipe(RSRecipe recipe) {
        CustomLog.d(TAG, "showRecipe() with favoriteRecipe ");
        showRecipeMenuActionBarItems(mOptionsMenu, false, true);
        // Relies on showRecipeDetail having assigned the detail fragment, since only that method
        // starts the loader that leads here.
        mFavoriteRecipeDetailFragment.setData(recipe);
        setupShareActionProvider();
    }

    @Override
    public boolean onPagerResetStack() {
        CustomLog.d(TAG, "onPagerResetStack()");
        FragmentManager fragmentManager = getChildFragmentManager();
        String listFragmentTag =
                "fragment-" + getResources().getString(2131558511);

        int stackEntryCount = -1;
        while (fragmentManager.getBackStackEntryCount() > 1) {
            stackEntryCount = fragmentManager.getBackStackEntryCount();
            CustomLog.d(TAG, "onPagerResetStack() stackEntryCount = " + stackEntryCount);
            try {
                BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
                if (currentFragment != null && !currentFragment.getTag().equals(listFragmentTag)) {
                    fragmentManager.popBackStackImmediate();
                    mBackStackItemsCount--;
                }
            } catch (Exception ex) {
                CustomLog.e(TAG, "onPagerResetStack: Could not pop back stack: " + ex.getMessage());
            }
        }

        return false;
    }

    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }

    protected Intent shareRecipeWithIntent() {
        // Returns null when there is no detail fragment or its recipe has not loaded yet; both
        // callers then skip sharing.
        Intent shareIntent = null;
        if (mFavoriteRecipeDetailFragment != null) {
            RSRecipe recipe = mFavoriteRecipeDetailFragment.getRecipe();
            if (recipe != null) {
                shareIntent = createRecipeShareIntent(recipe);
            }
        }
        return shareIntent;
    }

    @Override
    public void onPerformSearch(String searchToken) {
        CustomLog.d(TAG, "onPerformSearch: " + searchToken);
        // The search token is wrapped under SEARCH_RECIPE_TOKEN_KEY and handed to the host
        // activity; this container does not run the search itself.
        Bundle recipeSelectionArgs = new Bundle();
        recipeSelectionArgs.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, searchToken);
        mHostActivity.getRecipeListForSearchToken(recipeSelectionArgs);
    }

    public void updateNote(String notesValue) {
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
        // Notes are applied only when the detail view is the top child; otherwise the value is
        // dropped.
        if (currentFragment != null && currentFragment instanceof FavoriteRecipeDetailFragment) {
            FavoriteRecipeDetailFragment favoriteRecipeDetailFragment =
                    (FavoriteRecipeDetailFragment) currentFragment;
            favoriteRecipeDetailFragment.setData(notesValue);
        }
    }

    /**
     * Must be implemented by the hosting activity, as enforced in onAttach; it receives search
     * requests as a selection-criteria bundle.
     */
    public interface HostActivityCallbacks {
        public void getRecipeListForSearchToken(Bundle recipeSelectionArgs);
    }
}
