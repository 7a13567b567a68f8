/*
 * Shows the signed-in user's shopping-list recipes in an animated list, lets them open a recipe or
 * switch to a delete mode to remove recipes, and shows a status view instead of the list when
 * signed out or empty. The host activity is checked in onAttach and receives recipe selections.
 * New data arrives through setData, which chooses between the login prompt, the empty message and
 * the filled list, and sizes the footer ad placeholder. The edit button toggles delete mode in
 * onClick; deleteItem and onDeleteComplete lower the recipe count, and finishEditingList restores
 * normal mode, reading the count again from RecipeDao.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.PlaceHolder;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.ui.adapter.RecipeListCursorAdapter;
import com.alralor.realsimple.nttc.ui.adapter.ShoppingRecipeListCursorAdapter;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.dfp.DfpAdUnit;

/**
 * Serves as its own listener for list item clicks and edit button clicks, and as the undo
 * adapter's delete callback.
 */
public class ShoppingRecipeListFragment extends BaseRecipeListFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, ContextualUndoAdapter.DeleteItemCallback {
    /**
     * Also returned by getRunTimeClassName, so subclasses that keep this field report this class's
     * name.
     */
    protected static String TAG = ShoppingRecipeListFragment.class.getSimpleName();

    /**
     * Adds no methods; onAttach only checks that the host implements it.
     */
    public interface HostActivityCallbacks extends BaseRecipeListFragment.HostActivityCallbacks {
    }

    protected DatabaseHelper mDatabaseHelper;
    protected Button mEditShoppingListButton;
    protected ShoppingRecipeListCursorAdapter mRecipeListAdapter;
    protected Bundle mRecipeSelectionCriteriaArgs = null;
    /**
     * Reset to 0 at the start of each setData and filled from the DAO only when the list has rows;
     * it enables the edit button, decides the ad placeholder and bounds deleteItem positions.
     */
    protected int mShoppingRecipeCount = 0;
    /**
     * True from the edit button press until finishEditingList; while true the list's item click
     * listener is detached.
     */
    private boolean mInDeleteMode = false;
    protected ProfileRecipeDao mProfileRecipeDao = null;
    protected RecipeDao mRecipeDao = null;
    /**
     * Set from getRecipeListViewRowCount in onCreateView. The ad placeholder is shown only when
     * there are more recipes than this: with 4 rows, 5 recipes show it and 4 recipes hide it.
     */
    int mRecipeListViewRowCount = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from this fragment's own list count, and only RECIPE rows open a recipe; the
        // "_id" column of the cursor row is passed to the host under RECIPE_ID_KEY.
        if (parent == mRecipeListView) {
            RecipeListCursorAdapter.SupportedViewType viewType = mRecipeListAdapter.getSupportedViewType(position);

            if (viewType == RecipeListCursorAdapter.SupportedViewType.RECIPE) {
                Cursor recipeCursor = (Cursor) mRecipeListAdapter.getItem(position);
                String recipeId = recipeCursor
                        .getString(recipeCursor.getColumnIndex("_id"));
                Bundle args = new Bundle();
                args.putString(RecipeSelectionCriteria.RECIPE_ID_KEY, recipeId);
                mHostActivity.onShoppingRecipeSelected(args);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(2130903087, container,
                false);

        mFooterAdHolderView = (LinearLayout) root.findViewById(R.id.smartAdContainer);
        mRecipeListView = (ListView) root.findViewById(R.id.recipeListView);

        mRecipeListView.setTextFilterEnabled(true);

        // With attachToRoot set to true, inflate returns the recipeListContainer itself, so the
        // empty view and the statusMessage lookup below both refer to that container.
        mEmptyRecipeListView = (ViewGroup) inflater.inflate(2130903073,
                (ViewGroup) root.findViewById(R.id.recipeListContainer), true);
        mRecipeListView.setEmptyView(mEmptyRecipeListView);

        mStatusMessage = (CustomTextView) mEmptyRecipeListView.findViewById(R.id.statusMessage);

        // Create adapter
        mRecipeListAdapter = new ShoppingRecipeListCursorAdapter(getActivity()
                .getApplicationContext(), null, false, this);
        mRecipeListView.setAdapter(mRecipeListAdapter);

        // Apply Swing Bottom Animator Adapter
        setSwingBottomInAnimatorAdapter();

        mEditShoppingListButton = (Button) root.findViewById(R.id.editListButton);
        mUnlockAllRecipesBtn = (ImageButton) root.findViewById(R.id.unlockAllRecipesBtn);
        mRecipeListViewRowCount = getRecipeListViewRowCount();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DAOs are taken from the shared DatabaseHelper here, so setData, deleteItem and
        // finishEditingList work only after the view has been created.
        mDatabaseHelper = DatabaseHelper.getInstance();
        mProfileRecipeDao = mDatabaseHelper.getProfileRecipeDao();
        mRecipeDao = mDatabaseHelper.getRecipeDao();
        mDfpAdTag = getResources().getString(2131558489);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host cannot receive the callbacks, instead of failing at the
        // first recipe selection.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CustomLog.d(TAG, "Calling initLoader() ");
        // Only looks up loader 5 and logs whether it already exists; nothing is started or
        // connected here.
        Loader<Object> loader = getLoaderManager().getLoader(5);

        if (loader == null) {
            CustomLog.d(TAG, "Initializing the new Loader...");
        } else {
            CustomLog.d(TAG, "Reconnecting with existing Loader (id 5 )...");
        }
    }

    /**
     * When loaderResetFlag is true, only the args are stored, delete mode is cancelled and the
     * count goes to 0; the views stay as they were.
     */
    public void setData(Cursor recipeListCursor, boolean loaderResetFlag, Bundle args) {
        mRecipeSelectionCriteriaArgs = args;
        // Cancel editing list when data is reloaded
        if (mInDeleteMode) {
            // performClick runs onClick, which calls finishEditingList because delete mode is on.
            mEditShoppingListButton.performClick();
        }
        mShoppingRecipeCount = 0;

        if (!loaderResetFlag) {
            boolean recipesMatched = (recipeListCursor != null) && (recipeListCursor.getCount() > 0);
            boolean loggedIn = mApplication.isSignedIn();
            // The list shows only when the user is signed in and the cursor has at least one row;
            // for example, a signed-out user with 3 rows sees the empty view with the login
            // status.
            mEmptyRecipeListView.setVisibility((recipesMatched && loggedIn) ? View.GONE
                    : View.VISIBLE);
            mRecipeListView.setVisibility((recipesMatched && loggedIn) ? View.VISIBLE
                    : View.GONE);

            if (!loggedIn) {
                setStatusPremiumFeatureLogin();
            } else if (!recipesMatched) {
                setStatusNoRecipesMatched();
                showFooterAdPlaceHolder(false);
            } else {
                removeStatus(this);
                // The count comes from the DAO, not from the cursor's getCount.
                mShoppingRecipeCount = mRecipeDao.getShoppingRecipeCount();
                CustomLog.d(TAG, "RecipeList count=" + mShoppingRecipeCount);
                // Show or Add ad placeholder only when row count is less than the
                // number of rows in the list
                showFooterAdPlaceHolder(mRecipeListViewRowCount < mShoppingRecipeCount);
                mRecipeListAdapter.setData(recipeListCursor);
                mRecipeListAdapter.notifyDataSetChanged();
            }

            // When signed out or empty the count is still 0 from the reset above, so the button
            // stays disabled.
            mEditShoppingListButton.setClickable(mShoppingRecipeCount > 0);
            mEditShoppingListButton.setEnabled(mShoppingRecipeCount > 0);
            getFooterAd(recipesMatched);

            // The return value is ignored; the call is made for the tracking event and pay wall it
            // triggers when signed out.
            needToUnlockRecipe();
        }
    }
    
    /**
     * Subclasses may override this to change the placeholder threshold.
     */
    protected int getRecipeListViewRowCount() {
        return 4;
    }

    protected boolean needToUnlockRecipe() {
        boolean showUnlockBtn = false;

        if (!mApplication.isSignedIn()) {
            // User isn't signed in
            showUnlockBtn = true;
            TrackingHelper.trackUnlockBtnEvent(false, "unlock-btn");
            showPayWall(true);
        }

        return showUnlockBtn;
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");

        // The adapter is refreshed only when it already has rows.
        if (mRecipeListAdapter != null && mRecipeListAdapter.getCount() > 0) {
            CustomLog.d(TAG, "onstart: calling mRecipeListAdapter.onSetupLoginConditionalViewItems()");
            mRecipeListAdapter.onSetupLoginConditionalViewItems();
        }
        displayUnlockOptions();
    }

    @Override
    public void setStatusLoading() {
        // Reuses the empty view to show the loading text while the list is hidden.
        mStatusMessage.setText(getResources().getText(2131558543));
        mRecipeListView.setVisibility(View.GONE);
        mEmptyRecipeListView.setVisibility(View.VISIBLE);
    }

    protected void setStatusNoRecipesMatched() {
        String message = (String) getResources().getText(
                2131558586);
        super.setStatusNoRecipesMatched(message);
        // The listener is removed here, so finishEditingList and addEventListeners are what attach
        // it again.
        mEditShoppingListButton.setOnClickListener(null);
        mEditShoppingListButton.setClickable(false);
        mEditShoppingListButton.setEnabled(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On restore a fresh adapter with no cursor is set directly on the list, without the
        // animation wrapper; rows return with the next setData.
        if (savedInstanceState != null) {
            mRecipeListAdapter = new ShoppingRecipeListCursorAdapter(getActivity()
                    .getApplicationContext(), null, false, this);
            mRecipeListView.setAdapter(mRecipeListAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Login-dependent items and unlock options are applied again on each start, so a sign-in
        // made elsewhere shows up here.
        onSetupLoginConditionalViewItems(false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        CustomLog.d(TAG, "fragment: onSaveInstanceState()");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not held.
        mHostActivity = null;
    }

    @Override
    protected void addEventListeners() {
        mRecipeListView.setOnItemClickListener(this);
        mEditShoppingListButton.setOnClickListener(this);
    }

    @Override
    protected void removeEventListeners() {
        mRecipeListView.setOnItemClickListener(null);
        mEditShoppingListButton.setOnClickListener(null);
        mUnlockAllRecipesBtn.setOnClickListener(null);
    }

    @Override
    protected void onFooterAdLoadFail(View adViewHolder, DfpAdUnit adUnit) {
        if (adViewHolder != null) {
            adViewHolder.setVisibility(View.GONE);
        }
        showFooterAdPlaceHolder(false);
    }

    /**
     * The adapter is told the new state, then the list's attached children are scanned and the
     * first one tagged PlaceHolder has its height set to 0. This scan runs whether showIt is true
     * or false, and rows that are not currently attached are not visited.
     */
    protected void showFooterAdPlaceHolder(boolean showIt) {
        if (mRecipeListAdapter != null) {
            mRecipeListAdapter.showFooterAdPlaceHolder(showIt);
        }
        if (mRecipeListView != null) {
            int childCount = mRecipeListView.getChildCount();
            // Find and hide the place holder in the list view
            for (int childIdx = 0; childIdx < childCount; childIdx++) {
                View childView = mRecipeListView.getChildAt(childIdx);
                if (childView != null) {
                    Object childTag = childView.getTag();
                    if (childTag instanceof PlaceHolder) {
                        childView.getLayoutParams().height = 0;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void trackView() {
        TrackingHelper.trackShoppingList(getActivity());
    }
    
    private void setSwingBottomInAnimatorAdapter() {
        // The animation wrapper needs the list view reference and starts after a 300 ms delay;
        // calling this again replaces the list's adapter with a new wrapper.
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(mRecipeListAdapter);
        animAdapter.setInitialDelayMillis(300);
        animAdapter.setAbsListView(mRecipeListView);
        
        mRecipeListView.setAdapter(animAdapter);
    }

    @Override
    public void deleteItem(final int position) {
        if (mApplication.isSignedIn()) {
            if (position >= 0 && position <= mShoppingRecipeCount) {
                Cursor recipeCursor = (Cursor) mRecipeListAdapter.getItem(position);
                String recipeId = recipeCursor.getString(recipeCursor
                        .getColumnIndex("_id"));
                // Mark the recipe as deleted
                RSRecipe recipe = new RSRecipe();
                recipe.setId(recipeId);
                mProfileRecipeDao.markDeletedFromShoppingList(recipe);
                // Get the updated cursor
                recipeCursor = mRecipeDao.cursorForShoppingListRecipes();
                mShoppingRecipeCount = recipeCursor == null ? 0 : recipeCursor
                        .getCount();
                // A null cursor counts as 0 here, and the adapter is still given that cursor
                // before delete mode ends.
                if (mShoppingRecipeCount <= 0) {
                    mRecipeListAdapter.setData(recipeCursor);
                    finishEditingList();
                } else {
                    // Add ad place holder only when row counts display less than the number of rows in the list
                    showFooterAdPlaceHolder(mRecipeListViewRowCount < mShoppingRecipeCount);

                    mRecipeListAdapter.setData(recipeCursor);
                    mRecipeListAdapter.notifyDataSetChanged();
                }

            } else {
                CustomLog.e(TAG, "deleteItem : invalid position=" + position
                        + "; recipesCount=" + mShoppingRecipeCount);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The same button both enters and leaves delete mode, based on mInDeleteMode.
        if (view == mEditShoppingListButton) {
            // Toggle between edit and done state
            if (mInDeleteMode) {
                finishEditingList();
            } else {
                // Entering delete mode detaches item clicks so tapping a row does not open the
                // recipe while deleting.
                mRecipeListAdapter.notifyDataSetChanged();
                mInDeleteMode = true;
                mRecipeListView.setOnItemClickListener(null);
                mEditShoppingListButton.setText(2131558613);
                mEditShoppingListButton.setBackgroundColor(Color.RED);
                mRecipeListAdapter.createDeleteRecipesView();
            }
        }
    }

    /**
     * Modularized code for finishing editing of shopping list
     */
    protected void finishEditingList() {
        // Re-set animator Adapter
        setSwingBottomInAnimatorAdapter();

        // Finished Editing List
        mInDeleteMode = false;
        // The count is read again from the DAO rather than trusting the value lowered by
        // deleteItem or onDeleteComplete.
        mShoppingRecipeCount = mRecipeDao.getShoppingRecipeCount();

        mEditShoppingListButton.setClickable(mShoppingRecipeCount > 0);
        mEditShoppingListButton.setEnabled(mShoppingRecipeCount > 0);

        // Show or Add ad placeholder only when row count is less than the
        // number of rows in the list
        showFooterAdPlaceHolder(mRecipeListViewRowCount < mShoppingRecipeCount);

        // Listeners come back only when recipes remain; when the list is empty,
        // setStatusNoRecipesMatched disables the button and drops its listener.
        if (mShoppingRecipeCount > 0) {
            mRecipeListView.setOnItemClickListener(this);
            mEditShoppingListButton.setOnClickListener(this);
        } else {
            setStatusNoRecipesMatched();
        }
        CustomLog.d(TAG, "finishEditingList: RecipeList count=" + mShoppingRecipeCount);
        mRecipeListAdapter.notifyDataSetChanged();
        // The button text and background are set back from delete mode's red style.
        mEditShoppingListButton.setText(2131558614);
        mEditShoppingListButton.setBackgroundResource(2130837607);
        mRecipeListAdapter.disableDeleteRecipesView();
    }

    /**
     * Lowers the local count by one; when the last recipe goes (for example 1 to 0),
     * finishEditingList ends delete mode and reads the real count again.
     */
    public void onDeleteComplete() {
        mShoppingRecipeCount--;
        if (mShoppingRecipeCount <= 0) {
            finishEditingList();
        }
    }

    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }

    /**
     * Returns false, so this fragment never consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
