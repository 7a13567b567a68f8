/*
 * Builds a screen where the user picks one ingredient category and one time choice from two grids,
 * then hands the choice to the host activity as a Bundle. onViewCreated builds both choice arrays
 * from resource arrays, wraps them in adapters and wires the grids. The grid click handlers, the
 * GO button, save and restore, and the sponsored panel all share the selected indices, where -1
 * means nothing is chosen. onStart refreshes the sponsor panel and the check marks, and then
 * attaches the button listeners. Deep links either open the pay wall or simulate a tap on the
 * sponsored panel.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.model.dto.TimeSelectionData;
import com.alralor.realsimple.nttc.ui.adapter.HomeCategorySelectionAdapter;
import com.alralor.realsimple.nttc.ui.adapter.HomeTimeSelectionAdapter;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class CategoryAndTimeSelectionFragment extends BaseFragment {

	/**
	 * Contract the host activity must fulfil; onAttach casts the activity to it, so a host that
	 * does not implement it fails as soon as the fragment is attached.
	 */
	public interface HostActivityCallbacks {
		void onRecipeSelectionCriteria(Bundle recipeSelectionCriteria);

		void setLoading(boolean value);

		void setupActionBar(String theClassName);

		void onShowSponsoredCategory(Bundle recipeSelectionCriteria);

	}

	public static final String FRAGMENT_TAG = CategoryAndTimeSelectionFragment.class.getName();

	/**
	 * Keys used by onSaveInstanceState and restoreSavedAttributes; the full class name prefix
	 * keeps them apart from other entries in the same Bundle.
	 */
	public static final String SELECTED_CATEGORY_INDEX_PARAM_NAME = FRAGMENT_TAG + ".selectedCategoryIndex";
	public static final String SELECTED_TIME_INDEX_PARAM_NAME = FRAGMENT_TAG + ".selectedTimeIndex";
	public static final String SELECTED_SPONSORED_CATEGORY_PARAM_NAME = FRAGMENT_TAG + ".selectedSponsoredCategory";

	protected static String TAG = CategoryAndTimeSelectionFragment.class.getSimpleName();
	protected DatabaseHelper mDatabaseHelper;
	protected RecipeSponsorDao mRecipeSponsorDao = null;

	protected ViewGroup mRootView;

	protected LayoutInflater mInflater;

	protected CategorySelectionData[] mCategorySelectionChoices;

	protected TimeSelectionData[] mTimeSelectionChoices;

	/**
	 * -1 means no category is chosen; otherwise it is both an index into mCategorySelectionChoices
	 * and the grid's adapter position.
	 */
	protected int mSelectedCategoryIndex = -1;

	protected int mSelectedTimeIndex = -1;

	/**
	 * -1 until the sponsored panel is tapped, which sets it to 1; it is saved and restored with
	 * the other indices.
	 */
	protected int mSponsoredCategory = -1;

	protected ArrayAdapter mCategoryChoicesAdapter = null;

	protected ArrayAdapter mTimeChoicesAdapter = null;

	protected GridView mCategoryChoiceGridView = null;

	protected GridView mTimeChoiceGridView = null;

	protected ImageButton mGOBtn = null;

	protected ImageView mUnlockAllRecipesBtn = null;

	protected HostActivityCallbacks mHostActivity = null;

	/**
	 * Set together with mRecipeSponsor by getCategorySponsoredInfo each time
	 * checkSponsoredRecipeState runs.
	 */
	protected boolean mSponsoredCategoryExists = false;

	protected RSRecipeSponsor mRecipeSponsor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabaseHelper = DatabaseHelper.getInstance();
		// The DAO is fetched once here; the sponsor query itself reruns on every refresh.
		mRecipeSponsorDao = mDatabaseHelper.getRecipeSponsorDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		// All later findViewById calls search the inflated layout.
		mRootView = (ViewGroup) mInflater.inflate(R.layout.fragment_category_time_choices, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The choice arrays must exist before the adapters are built, and initializeView needs the
		// adapters to attach them to the grids.
		createMainIngredientSearchCriteriaAdapters();
		createTimeSearchCriteriaAdapters();
		mCategoryChoicesAdapter = new HomeCategorySelectionAdapter(getActivity(),
				R.layout.category_grid_item_single_selection, mCategorySelectionChoices);
		mTimeChoicesAdapter = new HomeTimeSelectionAdapter(getActivity(), R.layout.time_grid_item, mTimeSelectionChoices);
		initializeView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mHostActivity was set in onAttach, which runs before this callback.
		mHostActivity.setupActionBar(CategoryAndTimeSelectionFragment.class.getSimpleName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHostActivity = (HostActivityCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the sponsor state is queried again and the check marks are
		// reapplied from the fields.
		refreshView();
		addEventListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		removeEventListeners();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the detached activity.
		mHostActivity = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_CATEGORY_INDEX_PARAM_NAME, mSelectedCategoryIndex);
		outState.putInt(SELECTED_TIME_INDEX_PARAM_NAME, mSelectedTimeIndex);
		outState.putInt(SELECTED_SPONSORED_CATEGORY_PARAM_NAME, mSponsoredCategory);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after onViewCreated, so mGOBtn and both grids already exist when the restored
		// indices are applied.
		restoreSavedAttributes(savedInstanceState);
		restoreViewFromSavedState();
	}

	@Override
	public void onPagerResumeFragment() {
		CustomLog.d(TAG, "onPagerResumeFragment()");
		mHostActivity.setupActionBar(CategoryAndTimeSelectionFragment.class.getSimpleName());
		// When the pager shows this page again, the check marks are reapplied from the current
		// fields.
		restoreViewFromSavedState();
		TrackingHelper.trackHome(getActivity());
	}

	public void refreshView() {
		onSetupLoginConditionalViewItems(false);
		checkSponsoredRecipeState();
		mCategoryChoicesAdapter.notifyDataSetChanged();
		mTimeChoicesAdapter.notifyDataSetChanged();
		// The marks are applied 100 ms later because the selection methods only touch children
		// that are already laid out; applied at once, they could land on views that the layout
		// pending from notifyDataSetChanged replaces.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				selectCategoryGridItemAsRadioButton(mSelectedCategoryIndex);
				selectTimeGridItemAsRadioButton(mSelectedTimeIndex);
			}
		}, 100);
	}

	protected void createMainIngredientSearchCriteriaAdapters() {
		Resources res = getResources();
		// The three arrays are read in parallel by index i, and the length comes from ids alone,
		// so labels and icons need at least as many entries; a missing icon resolves to resource
		// id 0.
		TypedArray ids = res.obtainTypedArray(R.array.ingredient_category_tags);
		TypedArray labels = res.obtainTypedArray(R.array.ingredient_category_labels);
		TypedArray icons = res.obtainTypedArray(R.array.ingredient_category_icons);
		mCategorySelectionChoices = new CategorySelectionData[ids.length()];
		for (int i = 0; i < mCategorySelectionChoices.length; i++) {
			// The same ids string is passed as both the first and the last constructor argument.
			mCategorySelectionChoices[i] = new CategorySelectionData(ids.getString(i), labels.getString(i),
					icons.getResourceId(i, 0), ids.getString(i));
		}
		// Each TypedArray must be recycled once it has been read.
		ids.recycle();
		labels.recycle();
		icons.recycle();
	}

	protected void createTimeSearchCriteriaAdapters() {
		Resources res = getResources();
		TypedArray ids = res.obtainTypedArray(R.array.time_choice_minutes);
		TypedArray icons = res.obtainTypedArray(R.array.time_choice_minutes_icons);
		// Labels and ids are the same array, so each time choice's label is exactly its minutes
		// string.
		TypedArray labels = ids;
		mTimeSelectionChoices = new TimeSelectionData[ids.length()];
		for (int i = 0; i < mTimeSelectionChoices.length; i++) {
			mTimeSelectionChoices[i] = new TimeSelectionData(ids.getString(i), labels.getString(i), icons.getResourceId(i, 0),
					ids.getString(i));
		}
		// labels is the same array as ids, so it is recycled once.
		ids.recycle();
		icons.recycle();
	}

	protected void initializeView() {
		CustomLog.d(TAG, "initializeView");

		// initialize main ingredient category selections
		mCategoryChoiceGridView = (GridView) mRootView.findViewById(R.id.ingredient_choice_grid);
		mCategoryChoiceGridView.setAdapter(mCategoryChoicesAdapter);
		mCategoryChoiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> categoryAdapterView, View view, int position, long id) {
				// A tap counts only if the item contains the check mark view; otherwise the
				// selection and the GO button stay unchanged.
				ImageView checkMarkView = (ImageView) view.findViewById(R.id.category_checkmark);
				if (checkMarkView != null) {
					mSelectedCategoryIndex = position;
					selectCategoryGridItemAsRadioButton(position);
					enableSelectRecipes();
				}
			}
		});

		// initialize time category selections
		mTimeChoiceGridView = (GridView) mRootView.findViewById(R.id.time_choice_grid);
		mTimeChoiceGridView.setAdapter(mTimeChoicesAdapter);
		mTimeChoiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> timeAdapterView, View view, int position, long id) {
				ImageView checkMarkView = (ImageView) view.findViewById(R.id.category_checkmark);
				if (checkMarkView != null) {
					mSelectedTimeIndex = position;
					selectTimeGridItemAsRadioButton(position);
					enableSelectRecipes();
				}
			}
		});

		// initialize go button and unlock recipes button
		mGOBtn = (ImageButton) mRootView.findViewById(R.id.go_btn);
		mUnlockAllRecipesBtn = (ImageView) mRootView.findViewById(R.id.unlock_btn);
		onSetupLoginConditionalViewItems(false);

		TrackingHelper.trackHome(getActivity());
	}

	protected void restoreSavedAttributes(Bundle savedInstanceState) {
		CustomLog.d(TAG, "restoreSavedAttributes()");
		// The fields are reset first, so a null Bundle on first creation leaves nothing selected.
		mSelectedCategoryIndex = -1;
		mSelectedTimeIndex = -1;
		mSponsoredCategory = -1;
		if (savedInstanceState != null) {
			mSelectedCategoryIndex = savedInstanceState.getInt(SELECTED_CATEGORY_INDEX_PARAM_NAME, -1);
			mSelectedTimeIndex = savedInstanceState.getInt(SELECTED_TIME_INDEX_PARAM_NAME, -1);
			mSponsoredCategory = savedInstanceState.getInt(SELECTED_SPONSORED_CATEGORY_PARAM_NAME, -1);
		}
		mGOBtn.setEnabled(mSelectedCategoryIndex > 0 && mSelectedTimeIndex > 0);
	}

	protected void restoreViewFromSavedState() {
		CustomLog.d(TAG, "restoreViewFromSavedState()");
		if (mSponsoredCategory >= 0) {
			// with sponsored category
		}
		// Passing -1 would clear every mark, so the guards leave a grid untouched when nothing was
		// chosen in it.
		if (mSelectedCategoryIndex >= 0)
			selectCategoryGridItemAsRadioButton(mSelectedCategoryIndex);
		if (mSelectedTimeIndex >= 0)
			selectTimeGridItemAsRadioButton(mSelectedTimeIndex);

		enableSelectRecipes();
	}

	@Override
	public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
		// The unlock button is shown only to users who are not signed in.
		mUnlockAllRecipesBtn.setVisibility(mApplication.isSignedIn() ? View.GONE : View.VISIBLE);
		enableSelectRecipes();
	}

	protected void enableSelectRecipes() {
		// GO is enabled only once both a category and a time are chosen.
		mGOBtn.setEnabled(mSelectedCategoryIndex >= 0 && mSelectedTimeIndex >= 0);
	}

	/**
	 * Requires both indices to be at least 0; goButtonListener checks this, because an index of -1
	 * would throw when it reaches the arrays.
	 */
	protected void triggerRecipeSelection() {
		mHostActivity.setLoading(true);
		String mainDishIdAll = getResources().getString(R.string.category_label_important_all); // default to all categories
		String mainIngredientIds = mCategorySelectionChoices[mSelectedCategoryIndex].getTag();
		String mainTimeIds = mTimeSelectionChoices[mSelectedTimeIndex].getTag();
		// Dish id and label both come from one string resource; for example "All" becomes id "all"
		// and label "ALL".
		String mainDishIds = mainDishIdAll.toLowerCase();
		String mainIngredientLabel = mCategorySelectionChoices[mSelectedCategoryIndex].getCategoryName();
		// For example, a time label of "15" becomes "15" followed by a space and the minutes
		// string.
		String mainTimeLabel = mTimeSelectionChoices[mSelectedTimeIndex].getTimeLabel() + " " + getResources().getString(R.string.minutes);
		String mainDishLabel = mainDishIdAll.toUpperCase();

		// selection criteria is given to the host activity
		Bundle recipeSelection = new Bundle();
		// The token is set to null and the sponsored flag to false, so the receiver sees a plain
		// category and time search.
		recipeSelection.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, null);
		recipeSelection.putBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, false);
		recipeSelection.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_ID_KEY, mainIngredientIds);
		recipeSelection.putString(RecipeSelectionCriteria.TOTAL_TIME_ID_KEY, mainTimeIds);
		recipeSelection.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_ID_KEY, mainDishIds);
		recipeSelection.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_LABEL_KEY, mainIngredientLabel);
		recipeSelection.putString(RecipeSelectionCriteria.TOTAL_TIME_LABEL_KEY, mainTimeLabel);
		recipeSelection.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_LABEL_KEY, mainDishLabel);
		mHostActivity.onRecipeSelectionCriteria(recipeSelection);
	}

	/**
	 * Marks every ImageView inside the grid item at the given adapter position as selected and
	 * clears the rest. A position of -1 clears all. Child indices count only the laid-out children
	 * from the first visible item, so they are offset by the first visible position.
	 */
	protected void selectCategoryGridItemAsRadioButton(int position) {
		int categorySelectionCount = mCategoryChoiceGridView.getChildCount();
		int firstVisiblePosition = mCategoryChoiceGridView.getFirstVisiblePosition();
		for (int gridItemIdx = 0; gridItemIdx < categorySelectionCount; gridItemIdx++) {
			// Each grid child is cast to a ViewGroup; only its ImageView children are marked.
			ViewGroup gridItem = (ViewGroup) mCategoryChoiceGridView.getChildAt(gridItemIdx);
			int gridItemChildCount = gridItem.getChildCount();
			for (int viewItem = 0; viewItem < gridItemChildCount; viewItem++) {
				if (gridItem.getChildAt(viewItem) instanceof ImageView)
					gridItem.getChildAt(viewItem).setSelected(position == firstVisiblePosition + gridItemIdx);
			}
		}
	}

	/**
	 * Unlike the category grid, the position is compared to the child index directly, with no
	 * first-visible offset, so positions here count from the first laid-out child.
	 */
	protected void selectTimeGridItemAsRadioButton(int position) {
		int timeSelectionCount = mTimeChoiceGridView.getChildCount();
		for (int gridItemIdx = 0; gridItemIdx < timeSelectionCount; gridItemIdx++) {
			ViewGroup gridItem = (ViewGroup) mTimeChoiceGridView.getChildAt(gridItemIdx);
			int gridItemChildCount = gridItem.getChildCount();
			for (int viewItem = 0; viewItem < gridItemChildCount; viewItem++) {
				if (gridItem.getChildAt(viewItem) instanceof ImageView)
					gridItem.getChildAt(viewItem).setSelected(position == gridItemIdx);
			}
		}
	}

	protected void addEventListeners() {
		// Attached on every onStart, so the listeners are in place whenever the screen is visible.
		mUnlockAllRecipesBtn.setOnClickListener(mUnlockListener);
		mGOBtn.setOnClickListener(goButtonListener);
	}

	public void checkSponsoredRecipeState() {
		getCategorySponsoredInfo();
		// The panel is shown only when a sponsor was found, and its click listener is replaced on
		// each refresh.
		RelativeLayout rlSponsoredLayout = (RelativeLayout) mRootView.findViewById(R.id.sponsored_layout_container);
		rlSponsoredLayout.setVisibility(mSponsoredCategoryExists ? View.VISIBLE : View.GONE);
		if (mSponsoredCategoryExists) {
			TextView sponsoredCollectionName = (TextView) rlSponsoredLayout.findViewById(R.id.sponsored_title);
			sponsoredCollectionName.setText(mRecipeSponsor.getName());
			TextView categorySponsorNameView = (TextView) rlSponsoredLayout.findViewById(R.id.sponsored_sponsor_name);
			categorySponsorNameView.setText(mRecipeSponsor.getBrand());
			ImageView sponsorLogoView = (ImageView) rlSponsoredLayout.findViewById(R.id.sponsored_sponsor_logo);
			String logoUrl = mRecipeSponsor.getLogoUrl();
			if (!TextUtils.isEmpty(logoUrl)) {
			}
			rlSponsoredLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both grid selections are cleared and mSponsoredCategory is set to 1 so that
					// the sponsored choice is what gets saved; the Bundle carries only the
					// sponsored flag.
					mSelectedCategoryIndex = -1;
					mSelectedTimeIndex = -1;
					mSponsoredCategory = 1;
					Bundle recipeSelectionCriteria = new Bundle();
					recipeSelectionCriteria.putBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, true);
					mHostActivity.onShowSponsoredCategory(recipeSelectionCriteria);
				}
			});
		}
		else {
			// The listener is removed so the hidden panel cannot start a sponsored search.
			rlSponsoredLayout.setOnClickListener(null);
		}
	}

	protected void removeEventListeners() {
	}

	protected View.OnClickListener goButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This repeats the check from enableSelectRecipes, so a click with an incomplete
			// selection does nothing.
			if (mSelectedCategoryIndex >= 0 && mSelectedTimeIndex >= 0)
				triggerRecipeSelection();
		}

	};

	protected View.OnClickListener mUnlockListener = new View.OnClickListener() {
		public void onClick(View v) {
			TrackingHelper.trackUnlockBtnEvent(false, "unlock-btn");
			// The unlock tap is tracked first, and then the pay wall inherited from BaseFragment
			// opens.
			showPayWall(false);
		}
	};

	protected void getCategorySponsoredInfo() {
		// Sponsor lookup for category 1; a null result means no sponsor panel is shown.
		mRecipeSponsor = mRecipeSponsorDao.getCategorySponsor(1);
		mSponsoredCategoryExists = (mRecipeSponsor != null);
	}

	@Override
	public boolean onDeepLinkInvoked(Bundle deepLinkArgs) {
		CustomLog.d(TAG, "onDeepLinkInvoked()");
		// Returns true for each recognised deep link type and false for any other, so the caller
		// can tell whether this screen consumed the link.
		boolean handled = true;
		String deepLinkType = deepLinkArgs.getString(RecipeSelectionCriteria.DEEP_LINK_TYPE);
		if ("app_signin".equals(deepLinkType)) {
			// Each of the five pay wall types passes its own type string on to deepLinkPayWall.
			deepLinkPayWall(false, deepLinkType);
		}
		else if ("app_purchase".equals(deepLinkType)) {
			CustomLog.d(TAG, "onDeepLinkInvoked(): APP_PURCHASE");
			deepLinkPayWall(false, deepLinkType);
		}
		else if ("in_app_restore".equals(deepLinkType)) {
			CustomLog.d(TAG, "onDeepLinkInvoked(): IN_APP_RESTORE");
			deepLinkPayWall(false, deepLinkType);
		}
		else if ("pay_wall_month".equals(deepLinkType)) {
			CustomLog.d(TAG, "onDeepLinkInvoked(): PAY_WALL_MONTH");
			deepLinkPayWall(false, deepLinkType);
		}
		else if ("pay_wall_year".equals(deepLinkType)) {
			CustomLog.d(TAG, "onDeepLinkInvoked(): PAY_WALL_YEAR");
			deepLinkPayWall(false, deepLinkType);
		}
		else if ("channel_sponsored_recipes".equals(deepLinkType)) {
			CustomLog.d(TAG, "onDeepLinkInvoked(): CHANNEL_SPONSOR_RECIPES");
			// The sponsor is reloaded first, and performClick then runs the panel's click
			// listener; without a sponsor nothing opens, but the link still counts as handled.
			checkSponsoredRecipeState();
			if (mSponsoredCategoryExists) {
				RelativeLayout rlSponsoredLayout = (RelativeLayout) mRootView.findViewById(R.id.sponsored_layout_container);
				rlSponsoredLayout.performClick();
			}
		}
		else {
			handled = false;
			CustomLog.d(TAG, "Not handled: onDeepLinkInvoked() with deepLinkType=" + deepLinkType);
		}
		return handled;
	}

	@Override
	protected String getRunTimeClassName() {
		return TAG;
	}
}
