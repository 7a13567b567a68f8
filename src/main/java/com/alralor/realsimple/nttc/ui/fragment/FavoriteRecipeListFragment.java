/*
 * Shows the signed-in user's favorite recipes in a list, opens a recipe's details when a row is
 * tapped, and lets the user remove favorites in an edit mode. onAttach binds the host activity,
 * onCreateView builds the list with the favorites adapter wrapped in a bottom swing-in animation
 * adapter, and onViewCreated fetches the DAOs, which setData and deleteItem then rely on. setData
 * takes loaded rows and picks a status message, footer ad placeholder and edit-button state from
 * sign-in and match count. The edit button flips mInDeleteMode through onClick and
 * finishEditingList, while deleteItem marks a favorite deleted and reloads the list.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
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
import com.alralor.realsimple.nttc.db.loader.FavoriteRecipesListLoader;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.PlaceHolder;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.ui.activity.BaseActivity;
import com.alralor.realsimple.nttc.ui.adapter.FavoriteRecipeListArrayAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeListArrayAdapter;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.dfp.DfpAdUnit;

import java.util.List;

/**
 * Fragment that lists the user's favorite recipes and lets them be removed
 * from the list.
 */
public class FavoriteRecipeListFragment extends BaseRecipeListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ContextualUndoAdapter.DeleteItemCallback {
    /**
     * Log tag, also returned by getRunTimeClassName.
     */
    public static String TAG = FavoriteRecipeListFragment.class.getSimpleName();
    protected DatabaseHelper mDatabaseHelper;
    protected ProfileRecipeDao mProfileRecipeDao = null;
    protected RecipeDao mRecipeDao = null;
    protected Bundle mRecipeSelectionCriteriaArgs = null;
    protected int mRecipesMatchedCount = 0;

    /**
     * True while the list shows delete controls; setData, onClick and finishEditingList all read
     * or reset it.
     */
    private boolean mInDeleteMode = false;
    protected Button mEditFavoritesBtn;
    /**
     * Favorite count as last read from RecipeDao, or as lowered by onDeleteComplete; the edit
     * button is enabled only while it is above zero.
     */
    protected int mFavRecipeCount = 0;
    protected FavoriteRecipeListArrayAdapter mRecipeListAdapter;
    protected ContextualUndoAdapter mUndoAdapter = null;
    /**
     * Row count the list is assumed to show at once, taken from getRecipeListViewRowCount in
     * onCreateView; a footer ad is added only when the list has more rows than this.
     */
    int mRecipeListViewRowCount = 0;

    /**
     * Records the unlock tap under the "unlock-filter" label and then shows the pay wall.
     */
    protected View.OnClickListener mUnlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mark user as clicked on 'unlock' button.
            TrackingHelper.trackUnlockBtnEvent(true, "unlock-filter");
            showPayWall(true);
        }
    };

    /**
     * onAttach checks for this nested type, so a host must implement it and not only the base
     * callbacks.
     */
    public interface HostActivityCallbacks extends BaseRecipeListFragment.HostActivityCallbacks {
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long l){
        // Reacts only to taps on the recipe list, and only to favorite or recent rows; any other
        // row type is ignored.
        if (parentView == mRecipeListView) {
            RecipeListArrayAdapter.SupportedViewType viewType = mRecipeListAdapter.getSupportedViewType(position);

            if ((viewType == RecipeListArrayAdapter.SupportedViewType.FAVORITE)
                    || (viewType == RecipeListArrayAdapter.SupportedViewType.RECENT_WITH_HEADER)
                    || (viewType == RecipeListArrayAdapter.SupportedViewType.RECENT)) {
                RecipeDataFromCursor recipe = (RecipeDataFromCursor)mRecipeListAdapter.getItem(position);
                /**
                 * Only recipe rows are selectable; pass the recipe id on.
                 */
                Bundle args = new Bundle();
                args.putString(RecipeSelectionCriteria.RECIPE_ID_KEY, recipe.mRecipeId);
                /**
                 * Request the host activity to display the recipe details.
                 */
                mHostActivity.onFavoriteRecipeSelected(args);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // The layout holds the list, a footer ad holder, the edit button and the unlock button.
        final int layoutResourceId = R.layout.fav_recipelist_with_ad_placeholder;
        View view = inflater.inflate(layoutResourceId, root, false);
        mFooterAdHolderView = (LinearLayout) view.findViewById(R.id.FooterAdHolderId);

        mRecipeListView = (ListView) view.findViewById(R.id.RecipeListId);
        mRecipeListView.setTextFilterEnabled(true);

        // The empty-state placeholder is inflated with attach set to true into the list's parent,
        // and the status text below is looked up within the view this returns.
        mEmptyRecipeListView = (ViewGroup) inflater.inflate(R.layout.recipe_list_empty_view_placeholder,
                (ViewGroup) view.findViewById(R.id.ListViewParentId), true);
        mRecipeListView.setEmptyView(mEmptyRecipeListView);

        mStatusMessage = (CustomTextView) mEmptyRecipeListView.findViewById(R.id.StatusMessageId);
        /**
         * Plugin the Array Adapter for Favorite Recipe List
         */
        mRecipeListAdapter = new FavoriteRecipeListArrayAdapter(getActivity().getApplicationContext(),
                R.layout.recipe_list_row_narrow, this);
        // The plain adapter is set first and then replaced by the animation wrapper, which takes
        // it as its source.
        mRecipeListView.setAdapter(mRecipeListAdapter);

        // Set Adapters
        setSwingBottomInAnimatorAdapter();

        mEditFavoritesBtn = (Button) view.findViewById(R.id.EditFavoritesBtnId);
        // UnLockAllRecipes Button
        mUnlockAllRecipesBtn = (ImageButton) view.findViewById(R.id.unlockAllRecipesImgBtn);
        // Read once here so a subclass overriding getRecipeListViewRowCount changes the footer-ad
        // threshold.
        mRecipeListViewRowCount = getRecipeListViewRowCount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retrieve reference to data access objects
        mDatabaseHelper = DatabaseHelper.getInstance();
        // Support data manipulation of favorite RS recipes, such as add/delete
        // from a list
        mProfileRecipeDao = mDatabaseHelper.getProfileRecipeDao();
        // These DAOs must be set before setData or deleteItem run, since both query them.
        mRecipeDao = mDatabaseHelper.getRecipeDao();
        // Selects the ad tag used for this list's footer ad.
        mDfpAdTag = getResources().getString(R.string.dfpAdTag_favoritesList);
    }

    /**
     * Called when a fragment is first attached to its context. onCreate(Bundle)
     * will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /**
         * The container Activity must implement its callback interface
         */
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
        // Check whether a loader already exists.
        Loader<Object> loader = getLoaderManager().getLoader(3);
        if (loader == null) {
            CustomLog.d(TAG, "Initializing the new Loader...");
        } else {
            CustomLog.d(TAG, "Reconnecting with existing Loader (id 3 )...");
        }
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
        // Refreshes unlock controls and then lets the adapter update its own sign-in dependent
        // rows.
        displayUnlockOptions();
        mRecipeListAdapter.onSetupLoginConditionalViewItems();
    }

    public void setData(List<RecipeDataFromCursor> recipes, boolean loaderResetFlag, Bundle args) {
        mRecipeSelectionCriteriaArgs = args;
        // Leaves delete mode first; performClick runs onClick, which calls finishEditingList while
        // the button's listener is attached.
        if (mInDeleteMode) {
            mEditFavoritesBtn.performClick(); // trigger done edit actions
        }
        // Reset so the edit button stays disabled unless the signed-in path with matches re-reads
        // the count; when loaderResetFlag is true the rest is skipped and the button is left as it
        // was.
        mFavRecipeCount = 0;
        if (loaderResetFlag == false) {
            mRecipesMatchedCount = (recipes != null) ? recipes.size() : 0;
            mRecipesMatched = mRecipesMatchedCount > 0;
            boolean isSignedIn = mApplication.isSignedIn();
            // Signed-out users get the login status; signed-in users with no rows get the empty
            // status and no footer ad.
            if (!isSignedIn) {
                setStatusPremiumFeatureLogin();
            } else if (mRecipesMatched == false) {
                setStatusNoRecipesMatched();
                showFooterAdPlaceHolder(false);
            } else {
                removeStatus(this);
                mFavRecipeCount = mRecipeDao.getFavoriteRecipeCount();
                CustomLog.d(TAG, "RecipeList count=" + mFavRecipeCount);
                // Add footer ad only if the list exceeds the display row count
                boolean showFooterAd = (mRecipeListViewRowCount < recipes.size());
                showFooterAdPlaceHolder(showFooterAd);
                mRecipeListAdapter.setData(recipes);
                mRecipeListAdapter.notifyDataSetChanged();
            }
            mEditFavoritesBtn.setClickable(mFavRecipeCount > 0);
            mEditFavoritesBtn.setEnabled(mFavRecipeCount > 0);
            // IMP: mRecipeListAdapter should have been already set for the
            // footer ad to be set correctly
            getFooterAd(mRecipesMatched);

            // User not signed-in?
            needToUnlockRecipe();
        }
    }

    /**
     * Fixed at 4 here; subclasses may override it to change when the footer ad appears.
     */
    protected int getRecipeListViewRowCount() {
        return 4;
    }

    protected void setStatusNoRecipesMatched() {
        String noRecipesMatch = (String) getResources().getText(R.string.noFavoritesMatched_status);
        super.setStatusNoRecipesMatched(noRecipesMatch);
        // Dropping the listener as well as disabling keeps the empty list from entering delete
        // mode.
        mEditFavoritesBtn.setOnClickListener(null);
        mEditFavoritesBtn.setClickable(false);
        mEditFavoritesBtn.setEnabled(false);
    }

    /**
     * Returns true and shows the registration dialog when the user is not signed in, otherwise
     * returns false with no side effects.
     */
    protected boolean needToUnlockRecipe() {
        boolean isCriticalError = false;
        // user not signed-in?
        if (mApplication.isSignedIn() == false) {
            // Track the event.
            // mark user as hasSeen 'unlock'btn/dialog'.
            boolean userHasSeen = false;
            // The event is logged with seen set to false under the "unlock-btn" label.
            TrackingHelper.trackUnlockBtnEvent(userHasSeen, "unlock-btn");

            // display persuading-dialog that prompts registration.
            boolean serverError = true;
            RegistrationNavigationUtil.popupUnlockContentDialog(serverError, ((BaseActivity) getActivity()));
            isCriticalError = true;
        }
        return isCriticalError;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Rebuild the adapter when state is being restored.
        if (savedInstanceState != null) {
            mRecipeListAdapter = new FavoriteRecipeListArrayAdapter(getActivity().getApplicationContext(),
                    R.layout.recipe_list_row_narrow, this);
            mRecipeListView.setAdapter(mRecipeListAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedFragment) {
        super.onSaveInstanceState(savedFragment);
        CustomLog.d(TAG, "fragment: onSaveInstanceState()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no host calls happen after detach.
        mHostActivity = null;
    }

    @Override
    protected void addEventListeners() {
        mRecipeListView.setOnItemClickListener(this);
        mEditFavoritesBtn.setOnClickListener(this);
    }

    @Override
    protected void removeEventListeners() {
        mRecipeListView.setOnItemClickListener(null);
        mEditFavoritesBtn.setOnClickListener(null);
        // Also clears the unlock button's listener, which addEventListeners does not set.
        mUnlockAllRecipesBtn.setOnClickListener(null);
    }

    @Override
    protected void onFooterAdLoadFail(View adHolderView, DfpAdUnit adUnit) {
        // Remove the footer ad space when the ad fails to load
        if (adHolderView != null) {
            adHolderView.setVisibility(View.GONE);
        }
        showFooterAdPlaceHolder(false);
    }

    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }

    protected void showFooterAdPlaceHolder(boolean addPlaceHolder) {
        // Tells the adapter whether to include the placeholder row, then shrinks any placeholder
        // row already on screen.
        if (mRecipeListAdapter != null) {
            mRecipeListAdapter.showFooterAdPlaceHolder(addPlaceHolder);
        }
        // Force the footer ad to take up no space!
        if (mRecipeListView != null) {
            // Only rows currently attached to the list are scanned, and the first whose tag is a
            // PlaceHolder has its height set to 0 whatever addPlaceHolder was.
            final int childCount = mRecipeListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View recipeRowView = mRecipeListView.getChildAt(i);
                if (recipeRowView != null) {
                    Object tagObject = recipeRowView.getTag();
                    if (tagObject instanceof PlaceHolder) {
                        ViewGroup.LayoutParams layoutParams = recipeRowView.getLayoutParams();
                        layoutParams.height = 0;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void trackView() {
        TrackingHelper.trackFavoritesList(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Allow the back button to propagate up to Activity
        return false;
    }

    private void setSwingBottomInAnimatorAdapter() {
        // The wrapper animates rows in from the bottom after the configured initial delay;
        // setAbsListView links it to the list it animates.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mRecipeListAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(getResources().getInteger(R.integer.init_delay_millisecs));
        swingBottomInAnimationAdapter.setAbsListView(mRecipeListView);
        mRecipeListView.setAdapter(swingBottomInAnimationAdapter);
    }

    @Override
    public void deleteItem(int position) {
        // Deletes only for a signed-in user and only for a position inside the adapter's current
        // range; a bad position is just logged.
        if (mApplication.isSignedIn()) {
            if ((position >= 0) && (position < mRecipeListAdapter.getCount())) {
                RecipeDataFromCursor recipe = (RecipeDataFromCursor)mRecipeListAdapter.getItem(position);
                RSRecipe recipeObj = new RSRecipe();
                recipeObj.setId(recipe.mRecipeId);
                mProfileRecipeDao.markDeletedFromFavoriteList(recipeObj);
                // Load the list again from the database
                FavoriteRecipesListLoader recipesLoader = new FavoriteRecipesListLoader(getActivity());
                // Runs the favorites query directly on the calling thread so the list reflects the
                // deletion at once.
                List<RecipeDataFromCursor> list = recipesLoader.loadInBackground();
                int totalRowCount = list.size();
                // Same threshold as in setData: with 4 visible rows, five remaining favorites keep
                // the footer ad and four drop it.
                boolean showFooterAd = (mRecipeListViewRowCount < totalRowCount);
                showFooterAdPlaceHolder(showFooterAd);
                mRecipeListAdapter.setData(list);

                /**
                 * Get the remaining favorite count. If it is zero, leave the
                 * edit mode and disable the button.
                 */
                mFavRecipeCount = mRecipeDao.getFavoriteRecipeCount();
                // At zero, finishEditingList leaves delete mode and disables the button; otherwise
                // an empty adapter still gets the empty status before the refresh.
                if (mFavRecipeCount <= 0) {
                    finishEditingList();
                } else {
                    if (mRecipeListAdapter.getCount() <= 0) {
                        setStatusNoRecipesMatched();
                    }
                    // Refresh the list
                    mRecipeListAdapter.notifyDataSetChanged();
                }
            } else {
                CustomLog.e(TAG, "deleteItem : invalid position=" + position + "; recipesCount=" + mRecipeListAdapter.getCount());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // First tap enters delete mode, and the next tap leaves it through finishEditingList.
        if (view == mEditFavoritesBtn) {
            if (mInDeleteMode) {
                finishEditingList();
            } else { // turn on delete mode if not in delete mode
                // Refresh the list.
                mRecipeListAdapter.notifyDataSetChanged();
                mInDeleteMode = true;
                // Row taps are detached so tapping a row in delete mode does not open recipe
                // details.
                mRecipeListView.setOnItemClickListener(null);
                // Change the button text.
                mEditFavoritesBtn.setText(R.string.done_editing_favorites_btn);
                // The red background marks the button as the one that ends editing.
                mEditFavoritesBtn.setBackgroundColor(Color.RED);
                // Set View holder to a delete icon that can be tapped.
                mRecipeListAdapter.createDeleteRecipesView();
            }
        }
    }

    /**
     * Action to perform the following actions: 1) Switch back to regular mode
     * for list view. 2) Disable the delete icon drawable. 3) Change the state of
     * the button back to "Edit Favorites"
     */
    protected void finishEditingList() {
        // Re-wrapping the adapter in a new animation adapter resets the list to the normal
        // animated view.
        setSwingBottomInAnimatorAdapter();
        // Switch back to regular/non-delete mode.
        mInDeleteMode = false;
        mRecipeListView.setOnItemClickListener(this);
        // Change the button text.
        mEditFavoritesBtn.setText(R.string.edit_favorites_btn);
        // The button stays usable, with its click listener attached, only while the database still
        // holds favorites; at zero count both are removed.
        mFavRecipeCount = mRecipeDao.getFavoriteRecipeCount();
        mEditFavoritesBtn.setClickable(mFavRecipeCount > 0);
        mEditFavoritesBtn.setEnabled(mFavRecipeCount > 0);
        if (mFavRecipeCount > 0) {
            mEditFavoritesBtn.setOnClickListener(this);
        } else {
            mEditFavoritesBtn.setOnClickListener(null);
        }
        CustomLog.d(TAG, "finishEditingList: RecipeList count=" + mFavRecipeCount);

        mEditFavoritesBtn.setBackgroundResource(R.drawable.button_blue);
        // The adapter drops its delete controls last, after the button is restored.
        mRecipeListAdapter.disableDeleteRecipesView();
    }

    /**
     * Action to perform when a delete is completed. When no favorites are
     * left, leave the edit mode.
     */
    public void onDeleteComplete() {
        // Decrements the local count without a database read; for example a count of 1 drops to 0
        // and ends edit mode.
        mFavRecipeCount--;
        if (mFavRecipeCount <= 0) {
            finishEditingList();
        }
    }
}
