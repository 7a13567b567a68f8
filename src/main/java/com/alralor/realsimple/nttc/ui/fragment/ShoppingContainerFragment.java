/*
 * Runs the shopping tab as a container that stacks a recipe list fragment and a recipe detail
 * fragment in its child back stack, inside viewpager_container. Each show method adds its child
 * once, under a tag, and restarts a loader: id 5 for the list and id 6 for the detail. The loader
 * callbacks hand results back through showShoppingRecipeList and showRecipe. mBackStackItemsCount
 * counts the entries this fragment has pushed, so that the back stack listener can tell when an
 * entry was popped and resume the child now on top. Back presses, searches, sign-in changes and
 * download notices are routed to the top child or to the host activity, which must implement
 * HostActivityCallbacks.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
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
import com.alralor.realsimple.nttc.db.loader.callback.RecipeLoaderCallback;
import com.alralor.realsimple.nttc.db.loader.callback.ShoppingRecipeListCursorLoaderCallback;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

import java.util.List;

public class ShoppingContainerFragment extends BaseFragment implements RecipeLoaderCallback.LoaderCallbackDelegate, ShoppingRecipeListCursorLoaderCallback.LoaderHost
{
    /**
     * Prefix for both saved-state keys below; getRunTimeClassName also returns it.
     */
    protected static String TAG = ShoppingContainerFragment.class.getSimpleName();
    public static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = ShoppingContainerFragment.TAG + ".currentFragment";
    public static final String RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME = ShoppingContainerFragment.TAG + ".recipeDetailArgBundle";

    /**
     * Search results are not loaded here: onPerformSearch hands the selection bundle to the
     * activity, which decides how to load the list.
     */
    public interface HostActivityCallbacks
    {
        public void getRecipeListForSearchToken(Bundle recipeSelectionArgs);
    }

    /**
     * Set in onAttach and cleared in onDetach; onPagerResumeFragment does nothing while it is
     * null.
     */
    protected HostActivityCallbacks mHostActivity;
    protected LayoutInflater mInflater = null;
    protected ShoppingRecipeListFragment mRecipeListFragment = null;
    protected ShoppingRecipeDetailFragment mShoppingRecipeDetailFragment = null;
    protected ShoppingRecipeListCursorLoaderCallback mRecipeListCursorLoaderCallback = null;
    protected RecipeLoaderCallback mRecipeLoaderCallback = null;
    /**
     * Tag of the child shown most recently; it is saved and restored with instance state.
     */
    protected String mCurrentFragmentKey = "";
    /**
     * Selection arguments of the detail view on screen. If it is non-null after a restore,
     * onViewStateRestored reopens the detail view, and a back stack pop clears it so that a later
     * restore shows the list instead.
     */
    protected Bundle mRecipeDetailArg = null;
    /**
     * Entries this fragment believes are on the child back stack: each add increments it, each pop
     * done here decrements it, and a restore resyncs it from the fragment manager. For example,
     * list then detail gives 2; if the live count drops to 1 while this still reads 2, the
     * listener treats it as a pop.
     */
    protected int mBackStackItemsCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called to add the share and search items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Registered in onStart and removed in onStop, so back stack changes made while the
        // fragment is stopped trigger no resume.
        FragmentManager fm = getChildFragmentManager();
        fm.addOnBackStackChangedListener(onBackStackChangedListener);

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FragmentManager fm = getChildFragmentManager();
        fm.removeOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof HostActivityCallbacks))
        {
            throw new ClassCastException(activity.toString()
                + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) activity;

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mHostActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener = //
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    CustomLog.d(TAG, "FragmentManager.OnBackStackChangedListener onBackStackChanged:");
                    // Resume the now visible fragment once an entry has been popped

                    FragmentManager fm = getChildFragmentManager();

                    int stackCount = fm.getBackStackEntryCount();

                    // A live count below the recorded count means an entry was popped. The stale
                    // detail arguments are dropped, and the child now on top is resumed. The
                    // counter itself is not changed here.
                    if (stackCount < mBackStackItemsCount) {
                        mRecipeDetailArg = null;
                        onPagerResumeFragment();
                    }
                }
            };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;
        // The layout supplies viewpager_container, the view that both child fragments are added
        // into.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.main_shopping_content_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A null detail bundle is saved as null, so a restore leaves mRecipeDetailArg null and the
        // list stays in front.
        outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
        outState.putBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME, mRecipeDetailArg);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Runs after the child fragment manager has rebuilt its fragments, so the tag lookups in
        // showRecipeDetail find the restored detail fragment instead of adding a second one.
        restoreSavedAttributes(savedInstanceState);

        if (mRecipeDetailArg != null)
        {
            showRecipeDetail(mRecipeDetailArg); // This consults the fragment manager to check if the named fragment already exists,
            // and then the code relies on the recipe callback loader to natural fill in recipe data when that
            // that is available
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        CustomLog.d(TAG, getRunTimeClassName()+" fragment: onCreateOptionsMenu()");

        inflater.inflate(R.menu.main, menu);

        // Kept so that later showRecipeMenuActionBarItems calls can switch which items are
        // visible.
        mOptionsMenu = menu;
        saveSearchActionView();

        setupShareMenuItem();
        setupSearchMenuItem();
    }
    

    @Override
    protected void setupShareActionProvider()
    {
        // The share intent is set only once a recipe has been loaded into the detail fragment;
        // until then the provider gets no intent.
        if (mShareActionProvider != null) {
            Intent shareIntent = shareRecipeWithIntent();

            if (shareIntent != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.share_action:
            {
                Intent shareIntent = shareRecipeWithIntent();

                // With no recipe loaded, nothing is shared, yet the item still counts as handled,
                // so the base class never sees it.
                if (shareIntent != null)
                {
                    startActivity(Intent.createChooser(shareIntent, "Share using"));

                    TrackingHelper.trackRecipeSharing(mPlatformFromShareActionProvider);
                }

                handled = true;
                break;
            }

            default:
            {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    /**
     * Bundle.getString with a default value needs API 12 (Honeycomb MR1), hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void restoreSavedAttributes(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
            mRecipeDetailArg = savedInstanceState.getBundle(RECIPE_DETAIL_ARG_BUNDLE_PARAM_NAME);
            // A fresh instance starts at 0, so the counter is taken from the restored back stack
            // to keep the listener comparison valid.
            mBackStackItemsCount = getChildFragmentManager().getBackStackEntryCount();
        }
    }

    @Override
    public void onPagerResumeFragment()
    {
        CustomLog.d(TAG, "onPagerResumeFragment()");

        if (mHostActivity != null) {

            FragmentManager fm = getChildFragmentManager();

            BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fm);

            if (currentFragment == null) {
                showRecipeListView(new Bundle());
            }
            else {
                currentFragment.onPagerResumeFragment();

                // These are identity checks against the cached fields, which the show methods set
                // by looking fragments up by tag.
                if (currentFragment == mShoppingRecipeDetailFragment) {
                    showRecipeMenuActionBarItems(mOptionsMenu, false, true);
                }
                else if (currentFragment == mRecipeListFragment) {
                    showRecipeListView(new Bundle());
                    showRecipeMenuActionBarItems(mOptionsMenu, true, false);
                }
            }
         }
    }


    /**
     * Finds the list fragment by tag or creates it, and adds it with a back stack entry only if it
     * is not added yet. restartLoader then drops earlier results and queries again with the given
     * criteria; an empty bundle means no criteria. Results arrive in showShoppingRecipeList.
     */
    public void showRecipeListView(Bundle selectionCriteriaArgs)
    {
        CustomLog.d(TAG, "showRecipeListView()");

        final String tag = "fragment-" + getResources().getString(R.string.frag_shopping_recipe_list);

        mRecipeListFragment = (ShoppingRecipeListFragment) getChildFragmentManager().findFragmentByTag(tag);

        if (mRecipeListFragment == null)
        {
            mRecipeListFragment = new ShoppingRecipeListFragment();
        }

        if (!mRecipeListFragment.isAdded())
        {
            // Counted when the add is queued; commit runs later, so the live count catches up only
            // after the transaction executes.
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.viewpager_container, mRecipeListFragment, tag)
                                        .addToBackStack(tag)
                                        .commit();
        }

        mCurrentFragmentKey = tag;

        // An existing callback is reused but rebound to this instance, so its results reach the
        // current fragment.
        if (mRecipeListCursorLoaderCallback != null) {
            mRecipeListCursorLoaderCallback.setHostContext(this);
        }
        else {
            mRecipeListCursorLoaderCallback = new ShoppingRecipeListCursorLoaderCallback(this, 5);
        }

        getLoaderManager().restartLoader(5, selectionCriteriaArgs, mRecipeListCursorLoaderCallback);
    }

    /**
     * Same pattern as the list, with loader 6; the result arrives in showRecipe. The arguments are
     * kept in mRecipeDetailArg so that onSaveInstanceState can save them.
     */
    public void showRecipeDetail(Bundle selectionCriteriaArgs)
    {
        final String tag = "fragment-"
                           + getResources().getString(R.string.frag_shopping_recipe_detail);

        mRecipeDetailArg = selectionCriteriaArgs;
        mCurrentFragmentKey = tag;
        mShoppingRecipeDetailFragment = (ShoppingRecipeDetailFragment)
                                                    getChildFragmentManager().findFragmentByTag(tag);

        if (mShoppingRecipeDetailFragment == null)
        {
            mShoppingRecipeDetailFragment = new ShoppingRecipeDetailFragment();
        }

        if (!mShoppingRecipeDetailFragment.isAdded())
        {
            mBackStackItemsCount++;
            getChildFragmentManager().beginTransaction().add(R.id.viewpager_container,
                    mShoppingRecipeDetailFragment, tag).addToBackStack(tag).commit();
        }

        if (mRecipeLoaderCallback != null)
        {
            mRecipeLoaderCallback.setContext(this);
        }
        else
        {
            mRecipeLoaderCallback = new RecipeLoaderCallback(this, 6);
        }

        getLoaderManager().restartLoader(6, selectionCriteriaArgs, mRecipeLoaderCallback);
    }

    @Override
    public void onDeepRecipesDownLoadEnd(int deepRecipesCheckPointTotal)
    {
        // Only a positive total is forwarded, and only to the child on top.
        if (deepRecipesCheckPointTotal > 0)
        {
            FragmentManager fm = getChildFragmentManager();

            BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fm);
            if (currentFragment != null) {
                    currentFragment.onDeepRecipesDownLoadEnd(deepRecipesCheckPointTotal);
            }
        }
    }

    /**
     *
     * @return <code>true</code> if back press was handled by fragment/child.
     */
    @Override
    public boolean onBackPressed()
    {
        CustomLog.d(TAG, "onBackPressed()");

         final String listFragmentTag = "fragment-" + getResources().getString(R.string.frag_shopping_recipe_list);


        boolean handled = false; // We start by setting handled to false because in most scenarios
                                // we won't handle the back press

        FragmentManager fm = getChildFragmentManager();

        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fm);

        // An open search view takes priority: closing it consumes the back press before any child
        // is asked.
        if ((mSearchView != null) && !mSearchView.isIconified())
        {
            closeSearchView();
            handled = true;
        }
        else
        {
            if (currentFragment != null)
            {
                // The child gets the first chance. Otherwise any entry above the list is popped.
                // The list entry itself is never popped here, so the container never empties; a
                // back press on the list returns false and the activity handles it.
                handled = currentFragment.onBackPressed();

                if (!handled)
                {
                    // We will handle if the fragment doesn't handle it, and if
                    // it isn't the base list fragment
                    if ( ! currentFragment.getTag().equals(listFragmentTag))
                    {
                        try
                        {
                            handled = fm.popBackStackImmediate();
                            // Decremented only when popBackStackImmediate did not throw, whatever
                            // it returned.
                            mBackStackItemsCount--;
                        }
                        catch (Exception e)
                        {
                            CustomLog.e(TAG, "Could not pop back stack: " + e.getMessage());
                        }
                    }
                }
            }

            CustomLog.d(TAG,"onBackPressed() handled = " + handled);
        }

        return handled;
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren)
    {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");

        FragmentManager fm = getChildFragmentManager();

        if (fm != null) {

            // Every child fragment is notified, not just the top one; a null entry fails
            // instanceof and is skipped.
            List<Fragment> fragmentList = fm.getFragments();

            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onSetupLoginConditionalViewItems(propagateToChildren);
                }
            }
        }

        setupSearchMenuItem();
    }

    @Override
    public void onFavoritesRefreshedFromCommunity(boolean propagateToChildren)
    {
        CustomLog.d(TAG, getRunTimeClassName()+" fragment: onFavoritesRefreshedFromCommunity()");

        FragmentManager fm = getChildFragmentManager();

        BaseFragment currentFragment = (BaseFragment)getCurrentFragment(fm);
        if (currentFragment != null) {
            // In both cases the list loader is restarted with empty criteria. When the detail view
            // is on top, the list is already added, so the detail stays in front while the list
            // data refreshes.
            if (currentFragment == mShoppingRecipeDetailFragment) {
                showRecipeListView(new Bundle());
            }
            else if (currentFragment == mRecipeListFragment) {
                showRecipeListView(new Bundle());
            }
        }
    }

    @Override
    public void showShoppingRecipeList(Cursor recipeListCursor, boolean loaderReset, Bundle recipeSelectionCriteriaArgs)
    {
        CustomLog.d(TAG, "showRecipeList() with shoppingRecipes ");

        // Results from a loader reset are not forwarded here.
        if ( ! loaderReset)
        {
            if (mRecipeListFragment != null)
            {
                FragmentManager fm = getChildFragmentManager();

                BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fm);
                if (currentFragment != null)
                {
                    // The list fragment receives the data even when the detail view is on top, but
                    // the action bar switches to list items only when the list is the top child.
                    if (currentFragment == mRecipeListFragment)
                    {
                        showRecipeMenuActionBarItems(mOptionsMenu, true, false);
                    }

                    mRecipeListFragment.setData(recipeListCursor, loaderReset, recipeSelectionCriteriaArgs);
                }
            }
        }
    }

    @Override
    public void showRecipe(RSRecipe recipe)
    {
        CustomLog.d(TAG, "showRecipe() with shoppingRecipe ");

        // mShoppingRecipeDetailFragment was set in showRecipeDetail before loader 6 started. The
        // share provider is refreshed last, since only now does the detail fragment hold a recipe.
        showRecipeMenuActionBarItems(mOptionsMenu, false, true);

        mShoppingRecipeDetailFragment.setData(recipe);

        setupShareActionProvider();
    }

    @Override
    public boolean onPagerResetStack()
    {
        CustomLog.d(TAG, "onPagerResetStack()");

        FragmentManager fm = getChildFragmentManager();

        final String listFragmentTag = "fragment-" + getResources().getString(R.string.frag_shopping_recipe_list);

        int stackEntryCount = fm.getBackStackEntryCount();

        // Pops entries above the bottom one while the top child is not the list; the count is read
        // again after each pass. The method always returns false.
        while ( stackEntryCount > 1) {

            CustomLog.d(TAG, "onPagerResetStack() stackEntryCount = " + fm.getBackStackEntryCount());

            try {
                BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fm);

                if (currentFragment != null) {
                    if (!currentFragment.getTag().equals(listFragmentTag)) {
                        fm.popBackStackImmediate();
                        mBackStackItemsCount--;
                    }
                }
            }
            catch (Exception e)
            {
                CustomLog.e(TAG, "onPagerResetStack: Could not pop back stack: " + e.getMessage());
            }

            stackEntryCount = fm.getBackStackEntryCount();

        }

        return false;
    }

    @Override
    protected String getRunTimeClassName() {

        return TAG;
    }



    /**
     * Sharing with intent.
     *
     * @return <code>null</code> if no recipe to share, otherwise a valid share intent
     */
    protected Intent shareRecipeWithIntent()
    {
        // Returns null when there is no detail fragment yet, or when it holds no recipe.
        Intent returnedIntent = null;

        if (mShoppingRecipeDetailFragment != null) {
            RSRecipe recipe = mShoppingRecipeDetailFragment.getRecipe();

            if (recipe != null) {
                returnedIntent = createRecipeShareIntent(recipe);
            }
        }

        return returnedIntent;

    }

    @Override
    public void onPerformSearch(String searchToken)
    {
        CustomLog.d(TAG, "onPerformSearch: "+searchToken);

        Bundle recipeSelectionArgs = new Bundle();
        // The raw token is stored under the search key; the activity builds the query from it.
        recipeSelectionArgs.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, searchToken);

        mHostActivity.getRecipeListForSearchToken(recipeSelectionArgs);
    }
}
