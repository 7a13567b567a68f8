package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.alralor.realsimple.nttc.db.dao.CategoryDao;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.SecondaryCategoryDao;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.model.dto.TimeSelectionData;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.adapter.RecipeFilterArrayAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeListCursorAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeListFilterTimeSelectionAdapter;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

import java.util.List;
import java.util.Map;

/**
 * Recipe list screen that shows search results, a sponsored category, or a filtered selection. Its
 * filter uses two spinners and three time buttons. The host activity must implement
 * HostActivityCallbacks, which onAttach enforces.
 */
public class RecipeSelectionListFragment extends BaseRecipeListFragment implements AdapterView.OnItemClickListener {
    ////
    // GENERAL
    ////
    
    /** always declare this tag */
    protected static String TAG = RecipeSelectionListFragment.class.getSimpleName();
    
    /** Bundle param key for selected category index */
    public final static String SELECTED_CATEGORY_INDEX_PARAM_NAME = TAG + ".selectedCategoryIndex";
    
    /** Bundle param key for selected Time index */
    public final static String SELECTED_TIME_INDEX_PARAM_NAME = TAG + ".selectedTimeIndex";
    
    /** Bundle param key for selected main Dish Type index */
    public final static String SELECTED_MAIN_DISH_INDEX_PARAM_NAME = TAG + ".selectedMainDishIndex";

    /** Bundle param key for sponsored category */
    public final static String SELECTED_SPONSORED_CATEGORY_PARAM_NAME = TAG + ".selectedSponsoredCategory";

    /** Bundle param key for the search token */
    public final static String SELECTED_SEARCH_TOKEN_PARAM_NAME = TAG + ".selectedSearchToken";

    /** Bundle param key for flag to keep track of when the filter has not been activated for first time */
    public final static String SELECTED_FILTER_NOT_ACTIVATE_PARAM_NAME = TAG + ".filterNotActivate";

    /** Bundle param key for flag to keep track of when data has been filtered */
    public final static String SELECTED_DATA_FILTERED_PARAM_NAME = TAG + ".datafiltered";

    /** Bundle param key for flag to keep track of when the filter is tempered by sponsoredCategory  */
    public final static String SELECTED_CATEGORY_SPONSOR_PARAM_NAME = TAG + ".sponsorCategoryFlag";

    ////
    // ATTRIBUTES
    ////

    /** Master list of values for the filter */
    protected CategorySelectionData[] mCategorySelectionChoices;

    /** Master list of values for the filter */
    protected CategorySelectionData[] mMainDishTypeSelectionChoices;

    /** Master list of values for the filter */
    protected TimeSelectionData[] mTimeSelectionChoices;

    /** Main recipe list adapter */
    public RecipeListCursorAdapter mRecipeListAdapter;

    /** Recipe arguments */
    protected Bundle mRecipeSelectionCriteriaArgs = null;

    /** Sponsored recipe arguments */
    protected Bundle mRecipeSponsorCriteriaArgs = null;

    /** Recipes Matched count */
    protected int mRecipesMatchedCount = 0;    
    
    /** Container for the create label */
    protected LinearLayout mCreateLabelContainer = null;

    /** TextView for main ingredient label */
    protected CustomTextView mSearchCriteriaTextView = null;
    
    /** TextView for matched count */
    protected CustomTextView mMatchedCountTextView = null;
    
    /** Sponsored byTextView for sponsored category select type  */
    protected CustomTextView mSponsoredByTextView = null;
   
    /** Main ingredient picker */
    protected Spinner mMainIngredientFilter = null;
    
    /** Main dish type picker */
    protected Spinner mMainDishTypeFilter = null;
    
    /** Container for the total time buttons */
    protected LinearLayout mLLTimeFilter = null;
    
    /** 20 minutes time button */
    protected ImageView mBtnTime20min = null;
    
    /** 30 minutes time button */
    protected ImageView mBtnTime30min = null;
    
    /** 40 minutes time button */
    protected ImageView mBtnTime40min = null;
    
    /** Filter button */
    protected Button mFilterButton = null;
       
    /** Flag for when data has been filtered */ 
    protected boolean mDataFiltered = false;
    
    /** Tells event handlers to ignore */    
    protected boolean mHeaderUpdateInProcess = false;

    /** indicates that main ingredient has been selected */
    protected boolean mMainIngredientSelected = false;
    
    /** indicates that main dish has been selected */
    protected boolean mMainDishSelected= false;
    
    /** main ingredient adapter index */
    protected int mSelectedCategoryIndex = -1;

    /** main dish adapter index */
    protected int mSelectedMainDishIndex = -1;

    /** time selection adapter index */
    protected int mSelectedTimeIndex = -1;

    /** sponsored category recipe type */
    protected int mSponsoredCategory = -1;
    
    /** set of choices for main ingredient types adapter */
    protected SpinnerAdapter mCategoryChoicesAdapter = null;

    /** set of choices for main dish types adapter */
    protected SpinnerAdapter mMainDishChoicesAdapter = null;

    /** set of choices for time type adapter */
    protected ArrayAdapter mTimeChoicesAdapter = null;
    
    /** Layout for list filter */
    protected RelativeLayout mResultsViewHeader = null;

    /** Layout for list filter */
    protected RelativeLayout mCountsSection = null;

    /** Layout for list filter */
    protected RelativeLayout mRecipeListFilterContainer = null;
    
    /** filter main ingredient category Id  */
    protected String mFilterMainIngredientCategoryId = "-1";

    /** filter main dish type category Id  */
    protected String mFilterMainDishyTypeCategoryId = "-1";

    /** filter total time Id  */
    protected String mFilterTimeId = "-1";

    /** tracking map for the clicked recipe selection  */
    protected Map<String, String> mTrackingCriteriaMap = null;
    
    /** flag indicating filter activation pending for device state restore */
    protected boolean mFilterPendingForStateRestore = false;
    
    /** sponsored category text */
    protected String mSponsoredBy = null;
    
    /** sponsored category text for traking */
    protected String mSponsoredNameForTracking = null;

    /** flag to determine if sponsor tile is shown */
    protected boolean mSponsorCategoryFlag = false;
    
    /** Store settings and the number of free recipes */
    protected RSStoreSetting mStoreSettings = null;
    /**
     * Number of leading list positions that open as non-premium. It is reloaded from the store
     * settings on every setData call and read by onItemClick.
     */
    protected int mFreeRecipes = 0;

    ////
    // FRAGMENT LIFECYCLE METHODS
    ////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Value shared with the index lookups. A choice whose lowercased id equals this lowercased
        // string is the fallback "all" entry.
        ALL = getResources().getString(2131558420);
        
        // get sponsor criteria from the arguments
        mRecipeSponsorCriteriaArgs = getArguments();
    }

    public void RefreshRecipeList()
    {
        // Re-queries with the current filter ids. Sponsored-category mode has no branch here, so
        // its list is left untouched.
        Cursor recipeCursor = null;
        if (mSearchRecipes) {
            try {
                recipeCursor = mApplication.getDatabaseHelper().getRecipeDao().cursorForSearchRecipes(mRecipeSearchToken);
            } catch (Exception e) {
                e.printStackTrace();
            }    
            // A failed search query leaves recipeCursor null, so the adapter is handed a null
            // cursor.
            mRecipeListAdapter.changeCursor(recipeCursor);

        } else if (!mSponsoredCategoryRecipes)  {
            recipeCursor = mApplication.getDatabaseHelper().getRecipeDao().cursorForRecipeSelection(
                    mFilterMainIngredientCategoryId,
                    mFilterMainDishyTypeCategoryId,
                    mFilterTimeId);
            mRecipeListAdapter.changeCursor(recipeCursor);
        }        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
               
        //
        //  Check for sponsorships
        //
        mSponsorCategoryFlag = false;
        // The sponsor flag is recomputed on every view creation. The adapter built below takes it
        // as a constructor argument, so it must be set first.
        if (mRecipeSponsorCriteriaArgs != null) {
            mSponsorCategoryFlag = mRecipeSponsorCriteriaArgs.getBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, false);
        }
        
        //
        //  Load layout
        //
        final ViewGroup rootView = (ViewGroup) inflater.inflate(2130903082, 
                container, false);
        
        // create label
        mCreateLabelContainer = (LinearLayout) rootView.findViewById(2131427631);
        mSearchCriteriaTextView = (CustomTextView)mCreateLabelContainer.findViewById(2131427632);
        mSponsoredByTextView =  (CustomTextView)mCreateLabelContainer.findViewById(2131427633);
        
        // matched count text view
        mMatchedCountTextView = (CustomTextView) rootView.findViewById(2131427630);
        
        // list view and container for progress bar
        mRecipeListView = (ListView) rootView.findViewById(2131427507);
        mRecipeListView.setTextFilterEnabled(false);
        mFooterAdHolderView = (LinearLayout) rootView.findViewById(2131427508);
        mEmptyRecipeListView = (ViewGroup) inflater.inflate(2130903073, (ViewGroup) rootView.findViewById(2131427506), true);
        mRecipeListView.setEmptyView(mEmptyRecipeListView);
        
        //  Initialize status message
        mStatusMessage = (CustomTextView) mEmptyRecipeListView.findViewById(2131427486);
        
        // create recipe list view adapter
        mRecipeListAdapter = new RecipeListCursorAdapter(getActivity().getApplicationContext(), 
                null, false, mSponsorCategoryFlag, false);
        mRecipeListView.setAdapter(mRecipeListAdapter);
        
        // filter container
        mResultsViewHeader = (RelativeLayout) rootView.findViewById(2131427504);
        mRecipeListFilterContainer = (RelativeLayout) rootView.findViewById(2131427627);
        mCountsSection = (RelativeLayout) rootView.findViewById(2131427628);

        // filter button
        mFilterButton = (Button) rootView.findViewById(2131427629);
        // This tag holds whether the filter options are showing. mFilterBtnListener unboxes it on
        // every click, so it must hold a Boolean before the first click.
        mFilterButton.setTag(2131230738, false);
        
        // filter pickers and time buttons
        mMainIngredientFilter = (Spinner)mResultsViewHeader.findViewById(2131427625);
        mMainDishTypeFilter = (Spinner)mResultsViewHeader.findViewById(2131427626);
        mLLTimeFilter = (LinearLayout)mResultsViewHeader.findViewById(2131427655);
        
        mBtnTime20min = (ImageView)mLLTimeFilter.findViewById(2131427656);
        mBtnTime30min = (ImageView)mLLTimeFilter.findViewById(2131427657);
        mBtnTime40min = (ImageView)mLLTimeFilter.findViewById(2131427658);

        // These tags double as indexes into mTimeSelectionChoices. The time-array resource must
        // list its entries in the same order as the three buttons, because filterRecipes indexes
        // the array with the tag.
        mBtnTime20min.setTag(0);        
        mBtnTime30min.setTag(1);        
        mBtnTime40min.setTag(2);        
            
        // set up the filter choices
        setupFilterChoices();
        
        // button to unlock recipes
        mUnlockAllRecipesBtn = (ImageButton) rootView.findViewById(2131427492);
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Fails at attach time rather than on the first host callback.
        if (! (activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString() + " must implement " 
                    + HostActivityCallbacks.class.getSimpleName());
        }
        
        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {   super.onActivityCreated(savedInstanceState);
        
        mHostActivity.setupActionBar(RecipeSelectionListFragment.class.getSimpleName());
        
        //  Check whether a loader already exists
        CustomLog.d(TAG,"Calling initLoader() ");
        // Only looks up loader id 1 and logs whether it exists. No loader is created or started
        // here.
        Loader<Cursor> loader=getLoaderManager().getLoader(1);
        
        if (loader==null) {
            CustomLog.d(TAG,"Initializing the new Loader...");
        }
        else {
            CustomLog.d(TAG,"Reconnecting with existing Loader (id 1 )...");
        }
    }

    ////
    // PRIVATE METHODS
    ////

    /** Updates the search result header information area*/
    @TargetApi(12) protected void updateSearchResultHeader() {
        // Rebuilds the header text and the filter ids from mRecipeSelectionCriteriaArgs. While it
        // runs, mHeaderUpdateInProcess makes the selection listeners and filterRecipes do nothing.
        // trackView runs last because its sponsored branch reads mSponsoredNameForTracking, which
        // is set here.
        CustomLog.d(TAG,"updateSearchResultHeader");
        
        // ensure that the fragment is still attached to an activity.
        // this ensures that getResource() will not return a null
        if(isAdded() && !isDetached()) {
            String searchText = "";
            
            mHeaderUpdateInProcess = true;
            
            String mainIngredientCategoryLabel = "";
            String mainDishCategoryLabel = "";
            String totalTimeLabel = "";
            
            // Defaults used when there are no args or the args describe a search. The time default
            // "40" matches the fallback entry of locateTimeIndex.
            mFilterMainIngredientCategoryId = ALL;
            mFilterMainDishyTypeCategoryId = ALL;
            mFilterTimeId = "40";
            mDfpAdTag = getResources().getString(2131558483);
            if (mRecipeSelectionCriteriaArgs != null) {

                mRecipeSearchToken = mRecipeSelectionCriteriaArgs.
                        getString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY);
                
                mSearchRecipes = (mRecipeSearchToken == null) ? false : true; 
                    
                mSponsoredCategoryRecipes = mRecipeSelectionCriteriaArgs.
                        getBoolean(RecipeSelectionCriteria.SPONSORED_CATEGORY_TYPE_KEY, false);
                
                // Condense activation of preset selection criteria into else/if clauses
                if (mSearchRecipes) {
                    mDfpAdTag = getResources().getString(2131558488);
                }     
                else if (! mSponsoredCategoryRecipes) {
                    // Missing keys yield "" rather than ALL. That never matches a choice id, so
                    // the locate methods return their fallback index.
                    mFilterMainIngredientCategoryId = mRecipeSelectionCriteriaArgs.getString(
                            RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_ID_KEY, "");
                    mFilterMainDishyTypeCategoryId = mRecipeSelectionCriteriaArgs.getString(
                            RecipeSelectionCriteria.MAIN_DISH_CATEGORY_ID_KEY, "");
                    mFilterTimeId = mRecipeSelectionCriteriaArgs.getString(
                            RecipeSelectionCriteria.TOTAL_TIME_ID_KEY, "");
                    mDfpAdTag = getResources().getString(2131558490);
                }    
            }

            // These indexes feed filterRecipes and showFilterOptions, which use them directly as
            // array indexes.
            mSelectedCategoryIndex = locateMainIngredientIndex(mFilterMainIngredientCategoryId);
            mSelectedMainDishIndex = locateMainDishTypeIndex(mFilterMainDishyTypeCategoryId);
            mSelectedTimeIndex = locateTimeIndex(mFilterTimeId);
            
            // extract the main recipe names from the map
            // update the search result header            
            try {
                
                // When mRecipeSelectionCriteriaArgs is null, this call throws and the catch below
                // only logs. searchText then stays "" and the sponsor fields keep their earlier
                // values.
                mainIngredientCategoryLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_LABEL_KEY, "");
                mainDishCategoryLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_LABEL_KEY, "");
                totalTimeLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.TOTAL_TIME_LABEL_KEY, "");

                // show search recipe results
                mMatchedCountTextView.setText(mRecipesMatchedCount + " " + getResources().getString(2131558619));
                
                if (mSearchRecipes) {
                    
                    // show search criteria
                    searchText = "Search: " + mRecipeSearchToken;
                    
                    //  Display no sponsored category value for recipe search
                    mSponsoredBy = null;
                    mSponsoredNameForTracking = null;
                    
                } else if (mSponsoredCategoryRecipes) {
                    RSRecipeSponsor recipeSponsor = mApplication.getDatabaseHelper().getRecipeSponsorDao().getCategorySponsor(1);
                    searchText = "";
                    
                    // show sponsored by selection criteria
                    if (recipeSponsor != null) {
                        // If no sponsor row comes back, mSponsoredBy and mSponsoredNameForTracking
                        // keep whatever they held before.
                        mSponsoredBy = recipeSponsor.getName() + " " + getResources().getString(2131558687) + " " + recipeSponsor.getBrand();
                        mSponsoredNameForTracking = recipeSponsor.getName() + " " + recipeSponsor.getBrand();
                    }   

                } else {
                    
                    // show search criteria
                    if (mainIngredientCategoryLabel.equals("")) {
                        mainIngredientCategoryLabel = ALL;
                    }
                    if (mainDishCategoryLabel.equals("")) {
                        mainDishCategoryLabel = ALL;
                    }
                    if (totalTimeLabel.equals(""))  {
                        totalTimeLabel = ALL;
                    }
    
                    // Order is ingredient, time, dish. For example, "Chicken", "" and "Soup" give
                    // "Chicken | ALL | Soup", where ALL is the resource string loaded in onCreate.
                    searchText = mainIngredientCategoryLabel + " | " + totalTimeLabel + " | " + mainDishCategoryLabel;
                    
                    //  Display no sponsored category value for regular category selection
                    mSponsoredBy = null;
                    mSponsoredNameForTracking = null;
                }

            } catch (Exception e) {
                CustomLog.e(TAG, "updateSearchResultHeader exception: " + e.getMessage() + " state:" + 
                        "\nsearchText: " + searchText +
                        "\nmHeaderUpdateInProcess: " + mHeaderUpdateInProcess +
                        "\nmainIngredientCategoryLabel: " + mainIngredientCategoryLabel +
                        "\nmainDishCategoryLabel: " + mainDishCategoryLabel +
                        "\ntotalTimeLabel" + totalTimeLabel +
                        "\nmFilterMainIngredientCategoryId: " + mFilterMainIngredientCategoryId +
                        "\nmFilterMainDishyTypeCategoryId: " + mFilterMainDishyTypeCategoryId +
                        "\nmFilterTimeId: " + mFilterTimeId +
                        "\nmRecipeSearchToken: " + mRecipeSearchToken);
            }
    
            mSearchCriteriaTextView.setText(searchText);

            // Hide and show takeover sponsored category ui elements
            mSponsoredByTextView.setText(mSponsoredBy);
            // The sponsor line and the criteria line are mutually exclusive. Which one shows, and
            // the label background, depend only on whether mSponsoredBy is null.
            mSponsoredByTextView.setVisibility(mSponsoredBy != null ? View.VISIBLE : View.GONE);
            mSearchCriteriaTextView.setVisibility(mSponsoredBy == null ? View.VISIBLE : View.GONE);
            mCreateLabelContainer.setBackgroundColor(mSponsoredBy != null ?
                    getResources().getColor(2131296331) :
                        getResources().getColor(2131296326));
            
            mHeaderUpdateInProcess = false;
            
            // set up tracking
            trackView();
        }
    }
    
    /**  Set up the tracking for the view
     */
    @Override
    @TargetApi(12) protected void trackView () {
      // Sends one tracking event matching the header mode. An empty search token counts as "no
      // search" here, though the header treats any non-null token as a search. Every exception is
      // swallowed so tracking cannot stop the screen.
      try {
	      Map<String, String> trackingCriteriaMap;
	      if (mRecipeSelectionCriteriaArgs != null) {
	          String searchToken = mRecipeSelectionCriteriaArgs.
	              getString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, "");
	          
	          if (!TextUtils.isEmpty(searchToken)) {
	              // send tracking event
	              trackingCriteriaMap = TrackingHelper.createRecipeCriteriaMap(searchToken, false, null, null, null, null);
	              TrackingHelper.trackSearchList(getActivity(), trackingCriteriaMap); 
	          } else  if (mSponsoredCategoryRecipes) {
	              trackingCriteriaMap = TrackingHelper.createRecipeCriteriaMap(null, true, mSponsoredNameForTracking, null, null, null);
	              TrackingHelper.trackSelectionRecipeList(getActivity(), trackingCriteriaMap);
	          } else {
	              String mainIngredientCategoryLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_LABEL_KEY, "");
	              String mainDishCategoryLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_LABEL_KEY, "");
	              String totalTimeLabel = mRecipeSelectionCriteriaArgs.getString(RecipeSelectionCriteria.TOTAL_TIME_LABEL_KEY, "");
	              
	              trackingCriteriaMap = TrackingHelper.createRecipeCriteriaMap(null, mSponsoredCategoryRecipes, mSponsoredNameForTracking,
	                      mainIngredientCategoryLabel, mainDishCategoryLabel, totalTimeLabel);
	              TrackingHelper.trackSelectionRecipeList(getActivity(), trackingCriteriaMap); 
	          }
	      }
      } catch (Exception e) { }
    }
    
    /**
     * Finds the main ingredient choice index for an id, falling back to the "all" entry.
     */
    protected int locateMainIngredientIndex(String mainIngredientId)
    {
        // The search id is compared as given against the lowercased choice ids, so it must already
        // be lowercase to match. The first exact match wins. Otherwise the result is the last
        // "all" entry, or -1 when there is none. A null id never matches.
        int allIndex = -1;
        for (int i=0; i < mCategorySelectionChoices.length; i++) {
            CategorySelectionData csd = mCategorySelectionChoices[i];
            if (csd.getCategoryId().toLowerCase().equals(mainIngredientId)) {
                return i;
            }
            if (csd.getCategoryId().toLowerCase().equals(ALL.toLowerCase())) {
                allIndex = i;
            }
        }
        return allIndex;
    }
    

    /**
     * Finds the main dish type choice index for an id, falling back to the "all" entry.
     */
    protected int locateMainDishTypeIndex(String mainDishId)
    {
        int allIndex = -1;
        // This local shadows the field ALL and is reloaded from the same resource on each call.
        String ALL = getResources().getString(2131558420);

        for (int i=0; i < mMainDishTypeSelectionChoices.length; i++) {
            CategorySelectionData csd = mMainDishTypeSelectionChoices[i];
            if (csd.getCategoryId().toLowerCase().equals(mainDishId)) {
                return i;
            }
            if (csd.getCategoryId().toLowerCase().equals(ALL.toLowerCase())) {
                allIndex = i;
            }
        }
        return allIndex;
    }

    
    /**
     * Finds the time choice index for an id, falling back to the 40 minutes entry.
     */
    protected int locateTimeIndex(String timeId)
    {
        int allIndex = -1;
        // For example, with choices "20", "30", "40" and timeId "25", no id matches and 2, the
        // index of "40", is returned.
        String ALL = "40";

        for (int i=0; i < mTimeSelectionChoices.length; i++) {
            TimeSelectionData tsd = mTimeSelectionChoices[i];            

            if (tsd.getTimeId().toLowerCase().equals(timeId)) {
                return i;
            } 
            if (tsd.getTimeId().toLowerCase().equals(ALL.toLowerCase())) {
                allIndex = i;
            }

        }
        return allIndex;
        
    }
    
    ////
    // PUBLIC METHODS
    ////
    
    public void setData(Cursor data, boolean loaderResetFlag, Bundle thisBundle)
    {
        // Entry point for new list data from the loader and from filterRecipes. A call with
        // loaderResetFlag true and no pending restore only refreshes the store settings.
        CustomLog.d(TAG, "setData");

        mStoreSettings = ServiceConstants.getInstance().getStoreSetting();
        mFreeRecipes = mStoreSettings.getNumberOfFreeRecipes();
             
        // if the loader was reset, ignore this invocation
        if (mFilterPendingForStateRestore) {
            // since the filter pending flag has been raised, the the view
            // is being restored and filter is being re-applied with
            // mFilterPendingForStateRestore property set to true.
            mFilterPendingForStateRestore = false;
            // The flag is cleared before filterRecipes runs. filterRecipes calls back into
            // setData, and that nested call must take the normal branch instead of filtering
            // again. The data passed to this call is discarded.
            if (!loaderResetFlag) {
                // reapply the filter selection to re-obtain the recipe cursor for the selection criteria
                filterRecipes();
            }
        } else if (!loaderResetFlag) {
            // Becomes the source that updateSearchResultHeader and trackView read from.
            mRecipeSelectionCriteriaArgs = thisBundle;
            
            // The count is computed before the header update because the header shows it. A null
            // cursor counts as zero matches.
            mRecipesMatchedCount = (data != null) ? data.getCount() : 0;
            mRecipesMatched = (mRecipesMatchedCount > 0) ? true : false;

            updateSearchResultHeader();

            if (mRecipesMatched) {
                removeStatus(this);
                mRecipeListAdapter.setData(data);
            } else {
                setStatusNoRecipesMatched();
            }

            getFooterAd(mRecipesMatched);

            // Each new data set makes the next opening of the filter options re-apply the stored
            // indexes to the pickers.
            mFirstTimeFilterClick = true;

            mHostActivity.setLoading(false);
        }
    }
    
    public void setStatusNoRecipesMatched() {
        String noRecipesText;
        
        // Chooses the search or the selection wording for the empty-list message.
        if (mSearchRecipes) {
            noRecipesText = (String) getResources().getText(2131558585);
        }
        else {
            noRecipesText = (String) getResources().getText(2131558584);
        }
        
        super.setStatusNoRecipesMatched(noRecipesText);
    }    
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // save instance state for category selection index
        outState.putInt(SELECTED_CATEGORY_INDEX_PARAM_NAME, mSelectedCategoryIndex);

        // save instance state for time selection index
        outState.putInt(SELECTED_TIME_INDEX_PARAM_NAME, mSelectedTimeIndex);
        
        // save instance state for main dish type selection index
        outState.putInt(SELECTED_MAIN_DISH_INDEX_PARAM_NAME, mSelectedMainDishIndex);

        // save sponsored category selector
        outState.putInt(SELECTED_SPONSORED_CATEGORY_PARAM_NAME, mSponsoredCategory);

        // save instance state for search token
        outState.putString(SELECTED_SEARCH_TOKEN_PARAM_NAME, mRecipeSearchToken);

        // save instance state for filter not activated flag
        outState.putBoolean(SELECTED_FILTER_NOT_ACTIVATE_PARAM_NAME, mFirstTimeFilterClick);
        
        // save instance state for data filtered flag
        outState.putBoolean(SELECTED_DATA_FILTERED_PARAM_NAME, mDataFiltered);

        // save sponsor category flag
        outState.putBoolean(SELECTED_CATEGORY_SPONSOR_PARAM_NAME, mSponsorCategoryFlag);
    }
    
    /**
     * Missing int keys read back as 0. The adapter is recreated here so that it uses the restored
     * mSponsorCategoryFlag, replacing the one built in onCreateView.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        
        if (savedInstanceState != null) {
            mSelectedCategoryIndex  = savedInstanceState.getInt(SELECTED_CATEGORY_INDEX_PARAM_NAME);
            mSelectedTimeIndex = savedInstanceState.getInt(SELECTED_TIME_INDEX_PARAM_NAME);
            mSelectedMainDishIndex = savedInstanceState.getInt(SELECTED_MAIN_DISH_INDEX_PARAM_NAME);
            mSponsoredCategory = savedInstanceState.getInt(SELECTED_SPONSORED_CATEGORY_PARAM_NAME);
            mRecipeSearchToken = savedInstanceState.getString(SELECTED_SEARCH_TOKEN_PARAM_NAME);

            // restore sponsored category
            mSponsorCategoryFlag = savedInstanceState.getBoolean(SELECTED_CATEGORY_SPONSOR_PARAM_NAME);

            // restore state for filter applied status
            mDataFiltered = savedInstanceState.getBoolean(SELECTED_DATA_FILTERED_PARAM_NAME);

            // restore state for filter first time click
            boolean savedFilterNotYetClicked = savedInstanceState.getBoolean(SELECTED_FILTER_NOT_ACTIVATE_PARAM_NAME);
            // The saved value is mFirstTimeFilterClick. False means the options had been opened
            // before, so the filter button state is replayed through processFilterButtonClick.
            if (!savedFilterNotYetClicked) {
                // at this point, the filter has been activated. Invoke the
                // filter click to restore the UI condition
                mFilterButton.setTag(2131230738, false);
                processFilterButtonClick(mFilterButton);
            }
            // The next setData call re-runs filterRecipes with the restored indexes instead of
            // using the loader's data.
            if (mDataFiltered) {
                // handle if the filter is already activated, re-apply the filter back
                // sure to set mFilterPendingForStateRestore so that the loader is not interfered
                mFilterPendingForStateRestore = true;
            }
        }
        
        // create recipe list view adapter
        mRecipeListAdapter = new RecipeListCursorAdapter(getActivity().getApplicationContext(), 
                null, false, mSponsorCategoryFlag, false);
        mRecipeListView.setAdapter(mRecipeListAdapter);
    }

    
    /**
     * Show the filter options for the filter button 
     * Only reapplies the defaults the first time when the 
     * user clicks on the fileter menu button.  All additional
     * clicks merely shows the current filter selection.
     */
    protected void showFilterOptions(View filterButton) {  

        // The picker selections are posted, so they run after this method has made the filter
        // container visible. mFirstTimeFilterClick is cleared synchronously, so only the first
        // opening posts them.
        if (mFirstTimeFilterClick) {
            Handler postingHandler = new Handler();
            
            postingHandler.post(new Runnable() {
                public void run() {

                    if (mSponsoredCategoryRecipes) {
                        // since the instance is from sponsored category recipe, set the
                        // default time filter to 40 mins
                        mSelectedTimeIndex = 2;
                    }                   
                    selectTimeSelectorItemAsRadioButton(mSelectedTimeIndex);
                    // Through OnItemSelectedListenerWrapper, position 0 and repeats of the last
                    // position are dropped. The first forwarded selection of each spinner only
                    // records the index. Neither case triggers filterRecipes.
                    mMainIngredientFilter.setSelection(mSelectedCategoryIndex);
                    mMainDishTypeFilter.setSelection(mSelectedMainDishIndex);
                    
                }
            });
        }
        mFilterButton.setText(getResources().getString(2131558498));
        mFilterButton.setTag(2131230738, true);    
        mHeaderUpdateInProcess = false;
        mFirstTimeFilterClick = false;
        mRecipeListFilterContainer.setVisibility(View.VISIBLE);
        
    }

    /**
     * Hide the filter options
     */
    protected void hideFilterOptions(View filterButton) { 
        mRecipeListFilterContainer.setVisibility(View.GONE);
        mFilterButton.setText(getResources().getString(2131558499));
        mFilterButton.setTag(2131230738, false); 
    }

    /**
     * Adds lister to the recipe list items
     */
    protected void addEventListeners() {
    	CustomLog.d(TAG, "addEventListeners");
        // set up listeners
        mRecipeListView.setOnItemClickListener(this);
        // Not every listener cleared by removeEventListeners is re-added here, so the two methods
        // are not exact inverses.
        mFilterButton.setOnClickListener(mFilterBtnListener);
        mMainIngredientFilter.setOnItemSelectedListener(mIngredientTypeSelector);
        mMainDishTypeFilter.setOnItemSelectedListener(mMainDishTypeSelector);
        mBtnTime20min.setOnClickListener(mButtonTotalTimeSelector);
        mBtnTime30min.setOnClickListener(mButtonTotalTimeSelector);
        mBtnTime40min.setOnClickListener(mButtonTotalTimeSelector);
     }

    /**
     * Hook for processing a filter button click when restoring state
     */
    protected void processFilterButtonClick(View view) {
    }
    
    
    /**
     * 
     * Remove listeners from the recipe list items
     */
    protected void removeEventListeners() {
    	// onItemClick calls this before handing off to the host, so repeated taps cannot open
    	// several recipes.
    	CustomLog.d(TAG, "removeEventListeners");

        // clear listeners
        mRecipeListView.setOnItemClickListener(null);
        mFilterButton.setOnClickListener(null);
        mUnlockAllRecipesBtn.setOnClickListener(null);
        mMainIngredientFilter.setOnItemSelectedListener(null);
        mMainDishTypeFilter.setOnItemSelectedListener(null);
        mBtnTime20min.setOnClickListener(null);
        mBtnTime30min.setOnClickListener(null);
        mBtnTime40min.setOnClickListener(null);
        }
    
    /**
     * Builds the main ingredient choices and their adapter
     */
    protected void setupMainIngredientSelection() {
        
        addMainIngredientFilterSpinnerList();
        mCategoryChoicesAdapter =  new RecipeFilterArrayAdapter(getActivity(), 
                2130903127, mCategorySelectionChoices);
    }
    
    /**
     * Builds the main dish type choices and their adapter
     */
    protected void setupMainDishSelection() {
        
        addMainDishTypeFilterSpinnerList();
        mMainDishChoicesAdapter =  new RecipeFilterArrayAdapter(getActivity(), 
                2130903127, mMainDishTypeSelectionChoices);
    }
    
    /**
     * Builds the time choices and their adapter
     */
    protected void setupTimeSelection() {
        
        addTimeFilterSpinnerList();
        mTimeChoicesAdapter =  new RecipeListFilterTimeSelectionAdapter(getActivity(), 
                2130903135, mTimeSelectionChoices);
    }
    
    /**
     * Loads the main ingredient choices from the database
     */
    protected void addMainIngredientFilterSpinnerList() {
        String ALL = getResources().getString(2131558438);
        String allUpperCase = ALL.toUpperCase();
        String allLowerCase = ALL.toLowerCase();
        CategoryDao categoryDao = mApplication.getDatabaseHelper().getCategoryDao();
        CategorySelectionData typeALL = new CategorySelectionData(allLowerCase, allUpperCase, 0,allLowerCase);
        // The DAO receives the synthetic "all" choice alongside the database categories, and the
        // array is the DAO's list in its own order.
        List<CategorySelectionData> categorySelectionDataList = categoryDao.getCategorySelectionData(typeALL, false);
        mCategorySelectionChoices = new CategorySelectionData[categorySelectionDataList.size()]; 
        categorySelectionDataList.toArray(mCategorySelectionChoices);
    }
    
    /**
     * Loads the main dish type choices from the database
     */
    protected void addMainDishTypeFilterSpinnerList() {
        String ALL = getResources().getString(2131558438);
        String allUpperCase = ALL.toUpperCase();
        String allLowerCase = ALL.toLowerCase();
        SecondaryCategoryDao mainDishTypeDao = mApplication.getDatabaseHelper().getSecondaryCategoryDao();
        CategorySelectionData typeALL = new CategorySelectionData(allLowerCase, allUpperCase, 0,allLowerCase);
        boolean excludeMainCategories = true;
        boolean allAsFirstRow = false;
        List<CategorySelectionData> categorySelectionDataList = mainDishTypeDao.getCategorySelectionData(typeALL, excludeMainCategories, allAsFirstRow);
        mMainDishTypeSelectionChoices = new CategorySelectionData[categorySelectionDataList.size()]; 
        categorySelectionDataList.toArray(mMainDishTypeSelectionChoices);
    }

    /**
     * Loads the time choices from the resource arrays
     */
    protected void addTimeFilterSpinnerList() {
        Resources res = getResources();
        // These two arrays are parallel. Entry i of the icons array pairs with entry i of the
        // minutes array, and a missing icon resolves to 0.
        TypedArray timeChoicesMinutes = res.obtainTypedArray(2131165189);
        TypedArray timeChoicesMinutesIcons = res.obtainTypedArray(2131165188);

        int timeTypesLen = timeChoicesMinutes.length();
        
        mTimeSelectionChoices = new TimeSelectionData[timeTypesLen];
        

        for (int i = 0; i < mTimeSelectionChoices.length; i++) {
            // Id, label and tag all hold the same minutes string. locateTimeIndex and
            // filterRecipes therefore see identical values.
            mTimeSelectionChoices[i]  = new TimeSelectionData(
                    timeChoicesMinutes.getString(i),
                    timeChoicesMinutes.getString(i),
                    timeChoicesMinutesIcons.getResourceId(i,0),
                    timeChoicesMinutes.getString(i));
        }
        timeChoicesMinutes.recycle();
        timeChoicesMinutesIcons.recycle();
    }
    
    /** sets up the choices for the selections list */
    protected void setupFilterChoices() {
    	CustomLog.d(TAG, "setupFilterChoices");

        // set up the widget to show nothing
        mRecipeListFilterContainer.setVisibility(View.GONE);
        
        // construct the static adapter data for the main ingredient
        setupMainIngredientSelection();

        // construct the static adapter data for the main dish type
        setupMainDishSelection();
        
        // construct the static adapter data for the time
        setupTimeSelection();
        
        // populate the filter data
        mMainIngredientFilter.setAdapter(mCategoryChoicesAdapter);
        mMainDishTypeFilter.setAdapter(mMainDishChoicesAdapter);
    }
    
    /** refreshes the login dependent list items and unlock options */
    @Override
    public void onSetupLoginConditionalViewItems(boolean requery) {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
        // Adapter rows are refreshed only when there are rows. Unlock options are always
        // redisplayed.
        if (mRecipeListAdapter != null && mRecipeListAdapter.getCount() > 0) {
        	CustomLog.e(TAG, "onstart: calling mRecipeListAdapter.onSetupLoginConditionalViewItems()");
            mRecipeListAdapter.onSetupLoginConditionalViewItems();
        }
        displayUnlockOptions();
    }
    
    /** Filter recips based on current selection choices */
    protected void filterRecipes() {
    	CustomLog.d(TAG, "filterRecipes");
        
        // All three selected indexes must lie inside their choice arrays. A -1 from a locate
        // method throws here. Choice tags, not category ids, become the query ids.
        if (!mHeaderUpdateInProcess) {

            mDataFiltered = true;

            Cursor cursorForRecipeSelection = null;
            
            // get the requested recipe selection criteria IDs
            mFilterMainIngredientCategoryId = mCategorySelectionChoices[mSelectedCategoryIndex].getTag();
            mFilterTimeId = mTimeSelectionChoices[mSelectedTimeIndex].getTag();
            mFilterMainDishyTypeCategoryId = mMainDishTypeSelectionChoices[mSelectedMainDishIndex].getTag();
            
            String categoryLabel = mCategorySelectionChoices[mSelectedCategoryIndex].getCategoryName();
            // For example, a time label of "30" becomes "30" followed by a space and the suffix
            // string.
            String timeLabel = mTimeSelectionChoices[mSelectedTimeIndex].getTimeLabel() + " " + getResources().getString(2131558570);
            String mainDishLabel = mMainDishTypeSelectionChoices[mSelectedMainDishIndex].getCategoryName();

            // set the selection criteria in the arguments bundle
            Bundle paramsMap = new Bundle();
            // With a null token and no sponsored key, the header and tracking always treat
            // filtered results as a regular category selection.
            paramsMap.putString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY, null);
            paramsMap.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_ID_KEY, mFilterMainIngredientCategoryId);
            paramsMap.putString(RecipeSelectionCriteria.TOTAL_TIME_ID_KEY, mFilterTimeId);
            paramsMap.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_ID_KEY, mFilterMainDishyTypeCategoryId);
            
            // Save off category criteria
            paramsMap.putString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_LABEL_KEY, categoryLabel);
            paramsMap.putString(RecipeSelectionCriteria.TOTAL_TIME_LABEL_KEY, timeLabel);
            paramsMap.putString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_LABEL_KEY, mainDishLabel);

            // rebuild the recipe cursor taking into consideration the IDs
            RecipeDao recipeDao = mApplication.getDatabaseHelper().getRecipeDao();
            try {
                // A failed query leaves the cursor null, which setData shows as zero matches with
                // the "no recipes matched" status.
                cursorForRecipeSelection = recipeDao.cursorForRecipeSelection(
                        mFilterMainIngredientCategoryId,
                        mFilterMainDishyTypeCategoryId,
                        mFilterTimeId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Update the data
            setData(cursorForRecipeSelection, false, paramsMap);
        
        }

    }
    
    /**
     * Marks the time button for the given position as the only selected one
     */
    protected void selectTimeSelectorItemAsRadioButton(int position) {
        // Acts like a radio group. Only the button whose tag equals position is marked, and a
        // position outside 0 to 2 clears all three. Pressed is set now and selected on the next
        // pass of the message loop.
        CustomLog.d(TAG, "selectTimeSelectorItemAsRadioButton: pos=" + position);
        
        final boolean timer20Selected = ((int)mBtnTime20min.getTag() == position) ? true : false;
        final boolean timer30Selected = ((int)mBtnTime30min.getTag() == position) ? true : false;
        final boolean timer40Selected = ((int)mBtnTime40min.getTag() == position) ? true : false;
        
        mBtnTime20min.setPressed(timer20Selected);
        mBtnTime30min.setPressed(timer30Selected);
        mBtnTime40min.setPressed(timer40Selected);
        
        Handler postingHandler = new Handler();
        
        postingHandler.post(new Runnable() {
            public void run() {
                mBtnTime20min.setSelected(timer20Selected);
                mBtnTime30min.setSelected(timer30Selected);
                mBtnTime40min.setSelected(timer40Selected);
            }
        });
     }
    
    @Override
    protected String getRunTimeClassName()
    {
        return TAG;
    }
    
    ////
    // PROTECTED CLASSES
    ////
    
    protected class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener 
    {
        //  In some versions of Android, multiple invocations on the same item index may occur.
        //  This wrapper class is used to ignore duplicate invocations on the same index.
        private int lastPosition = 0;
        /**
         * lastPosition starts at 0, so a first callback at position 0 is dropped. It is updated
         * even for dropped calls, and reselecting the current index is never forwarded.
         */
        private AdapterView.OnItemSelectedListener listener;
        
        public OnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener aListener) {
            listener = aListener;
        }
        public void onItemSelected(AdapterView<?> aParentView, View aView, 
                int aPosition, long anId) {
            // Pass-off to the real onItemSelectedListener
            CustomLog.d(TAG, "onItemSelected ");
            if (lastPosition == aPosition) {
                CustomLog.d(TAG, "Ignoring onItemSelected for same position: " + aPosition);
            } else {
                CustomLog.d(TAG, "Passing on onItemSelected for different position: " + aPosition);
                listener.onItemSelected(aParentView, aView, aPosition, anId);            
            }
            lastPosition = aPosition;            
        }
        
        public void onNothingSelected(AdapterView<?> aParentView) { 
            listener.onNothingSelected(aParentView);
        }
    }
    
    ////
    // CLASS CALLBACKS
    ////

    /** Interface describing the activity expected to host this fragment */
    public interface HostActivityCallbacks extends BaseRecipeListFragment.HostActivityCallbacks {
    }
    
    ////
    // INTERFACE METHODS
    ////

    @Override
    public boolean onDeepLinkInvoked(final Bundle bundle) {
    	// For a "recipe" deep link, the host is asked to open the recipe as non-premium. If the
    	// host is not attached yet, the call retries every 200 ms with no limit. A null bundle or
    	// another type does nothing.
    	CustomLog.d(TAG, "onDeepLinkInvoked()");
        if(bundle != null) {
            String dType = bundle.getString(RecipeSelectionCriteria.DEEP_LINK_TYPE);
            if("recipe".equals(dType)) {
                String recipeId = bundle.getString(RecipeSelectionCriteria.RECIPE_ID_KEY);
                Bundle deepLinkRecipeArgs = new Bundle();
                deepLinkRecipeArgs.putString(RecipeSelectionCriteria.RECIPE_ID_KEY, recipeId);
                deepLinkRecipeArgs.putBoolean(RecipeSelectionCriteria.PREMIUM_RECIPE, false);
                if(mHostActivity != null) {
                    mHostActivity.onRecipeSelected(deepLinkRecipeArgs);
                }
                else {
                    // host activity not attached yet, retry shortly
                    Handler postpone = new Handler();
                    postpone.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            onDeepLinkInvoked(bundle);
                        }
                    }, 200);
                }
            }
        }
        
        // Always reports the deep link as handled.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (l == mRecipeListView) {
            
            // Only recipe rows react. Other view types ignore the click.
            RecipeListCursorAdapter.SupportedViewType adapterListItemType = mRecipeListAdapter.getSupportedViewType(position);
            if (adapterListItemType == RecipeListCursorAdapter.SupportedViewType.RECIPE
                    || adapterListItemType == RecipeListCursorAdapter.SupportedViewType.RECIPE_WITH_UNLOCK_MESSAGE) {
                
                boolean isOnRecipeUnlocked = true;
                // The row's tag must be a RecipeViewHolder. A visible lock overlay opens the
                // recipe only for a signed-in user, after refreshing the adapter's login-dependent
                // rows. Otherwise the paywall is shown.
                RecipeViewHolder vh = (RecipeViewHolder) v.getTag();
                if (vh.lockOverlay.getVisibility() == View.VISIBLE) {
                    if (mApplication.isSignedIn()) {
                        mRecipeListAdapter.onSetupLoginConditionalViewItems();
                    } else {
                        isOnRecipeUnlocked = false;
                    }
                }

                if (isOnRecipeUnlocked) {
                    // get the recipe bundle data
                    Cursor thisCursor = (Cursor) mRecipeListAdapter.getItem(position);
                    String mRecipeName = thisCursor.getString(thisCursor.getColumnIndex("_id"));
                    String mRecipeBundleData = mRecipeName;
                    Bundle bundle = new Bundle();
                    bundle.putString(RecipeSelectionCriteria.RECIPE_ID_KEY, mRecipeBundleData);
                    // Premium is based on list position. For example, with mFreeRecipes 5,
                    // positions 0 to 4 are free and 5 onward are premium.
                    bundle.putBoolean(RecipeSelectionCriteria.PREMIUM_RECIPE,
                            (position >= mFreeRecipes ? true : false));
                    // add the sponsorship info to the bundle data
                    int sponsorshipType = thisCursor.getInt(thisCursor.getColumnIndex("sponsorshipType"));
                    if (sponsorshipType != 0) {
                        // Brand and logo are passed only for a sponsored recipe outside
                        // sponsored-category mode. IS_SPONSORED_CATEGORY always carries the
                        // current mode.
                        if (!mSponsoredCategoryRecipes) {
                            // Sponsored recipe branding
                            bundle.putBoolean(RecipeSelectionCriteria.IS_SPONSORED_CATEGORY, mSponsoredCategoryRecipes);
                            bundle.putString(RecipeSelectionCriteria.SPONSORED_BRAND, thisCursor.getString(thisCursor
                                    .getColumnIndex("brand")));
                            bundle.putString(RecipeSelectionCriteria.SPONSORED_LOGO_URL, thisCursor.getString(thisCursor
                                    .getColumnIndex("logoUrl")));
                        } else {
                            // Sponsored category takeover marketing!
                            bundle.putBoolean(RecipeSelectionCriteria.IS_SPONSORED_CATEGORY, mSponsoredCategoryRecipes);
                            bundle.putString(RecipeSelectionCriteria.SPONSORED_BRAND, null);
                            bundle.putString(RecipeSelectionCriteria.SPONSORED_LOGO_URL, null);
                        }
                    } else {
                        // No branding
                        bundle.putBoolean(RecipeSelectionCriteria.IS_SPONSORED_CATEGORY, mSponsoredCategoryRecipes);
                        bundle.putString(RecipeSelectionCriteria.SPONSORED_BRAND, null);
                        bundle.putString(RecipeSelectionCriteria.SPONSORED_LOGO_URL, null);
                    }
                    
                    // Remove event listener to prevent extra taps
                    removeEventListeners();
                    
                    // Make sure the filter collapses
                    hideFilterOptions(v);
                    
                    // send callback to load recipe detail fragment
                    mHostActivity.onRecipeSelected(bundle);
                    
                } else {
                    //  Track unlock button click
                    TrackingHelper.trackUnlockBtnEvent(false, "unlock-btn");
                    
                    //  Show pay wall
                    showPayWall(false);
                }
            }
        }
    }

    ////
    // EVENT LISTENERS
    ////
    
    /** On selected listener for main ingredient filter choices */
    protected AdapterView.OnItemSelectedListener mIngredientTypeSelector = new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> aParentView, View aView, int pos,
                long id) {
            CustomLog.d(TAG, " mMainIngredientFilter.setOnItemSelectedListener");
            mSelectedCategoryIndex = pos;
            // The first forwarded selection only records the index and arms
            // mMainIngredientSelected. Later selections filter unless a header update is running.
            if (!mHeaderUpdateInProcess && mMainIngredientSelected) {
                postFilterRecipes();
            } else {
                CustomLog.e(TAG, " skipping mMainIngredientFilter.setOnItemSelectedListener mHeaderUpdateInProcess=" + mHeaderUpdateInProcess + " ; mMainIngredientSelected=" + mMainIngredientSelected);
                mMainIngredientSelected = true;                
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    });

    /** On selected listener for main dish Type filter choices */
    protected AdapterView.OnItemSelectedListener mMainDishTypeSelector = new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> aParentView, View aView, int pos,
                long id) {
            CustomLog.d(TAG, " mMainDishTypeFilter.setOnItemSelectedListener");
            mSelectedMainDishIndex = pos;
            // Same gating as the ingredient picker, using mMainDishSelected.
            if (!mHeaderUpdateInProcess && mMainDishSelected) {
                postFilterRecipes();
            } else {
                CustomLog.e(TAG, " skipping mMainDishTypeFilter.setOnItemSelectedListener mHeaderUpdateInProcess=" + mHeaderUpdateInProcess + " ; mMainDishSelected=" + mMainDishSelected);
                mMainDishSelected = true;                
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    });
    
    /** On item click listener for total time filter choices */
    protected AdapterView.OnItemClickListener mTotalTimeSelector = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> timeAdapterView, View timeItemSelected, int pos,
                long id) {
            CustomLog.d(TAG, "mTimerFilter.onItemClick");
            ImageView iv = (ImageView)timeItemSelected.findViewById(2131427615);
            // Only items containing the time icon view count. The index is recorded even while a
            // header update is running, but filtering is skipped.
            if (iv != null) {
                mSelectedTimeIndex = pos;
                if (!mHeaderUpdateInProcess) {
                    selectTimeSelectorItemAsRadioButton(pos);
                    postFilterRecipes();
                } else {
                    CustomLog.e(TAG, " skipping mTimerFilter.onItemClick mHeaderUpdateInProcess="  + mHeaderUpdateInProcess);
                }
            }
        }
    }; 
    

    /** On click listener for the total time buttons */
    protected View.OnClickListener mButtonTotalTimeSelector = new View.OnClickListener() {
        
        @Override
        public void onClick(View mButtonSelected) {
            CustomLog.d(TAG, "mButtonTotalTimeSelector.onClick");
            if (mButtonSelected != null) {
                Integer index = (Integer) mButtonSelected.getTag();
                // Clicking the time button that is already selected does nothing. The tag is one
                // of the Integers 0, 1 or 2 set in onCreateView.
                if (mSelectedTimeIndex == index) {
                    CustomLog.d(TAG, " skipping mButtonTotalTimeSelector.OnClickListener current index=" + index + " clicked");
                } else {
                    mSelectedTimeIndex = index;
                    if (!mHeaderUpdateInProcess) {
                        selectTimeSelectorItemAsRadioButton(mSelectedTimeIndex);
                        postFilterRecipes();
                    } else {
                        CustomLog.e(TAG, " skipping mButtonTotalTimeSelector.OnClickListener mHeaderUpdateInProcess="  + mHeaderUpdateInProcess);
                    }
                }
            }
        }
    }; 
    
    
    /** Filters the recipes for the current selection */
    protected void postFilterRecipes() {
        // Runs filterRecipes synchronously on the calling thread.
        filterRecipes();
    }

    
    /**
     *  Listener responsible for the filtering menu button that toggles
     *  the visibility of the UI components housing the filter items.
     *  Show/Hide methods adjust the caption label of the filter button
     *  and set the UI visibility flag for the widgets appropriately.
     **/
    protected View.OnClickListener mFilterBtnListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View filterButton) {
            // The tag's Boolean tells which way to toggle. showFilterOptions and hideFilterOptions
            // keep it in step with the container's visibility.
            boolean filterIsActive = (Boolean)filterButton.getTag(2131230738);
            if (!filterIsActive) {
                showFilterOptions(filterButton);
            } else {
                hideFilterOptions(filterButton);
            }
        }
    };
}
