/*
 * Shows one recipe's detail screen in a host that implements HostActivityCallbacks, and lets the
 * user favorite, list, rate, annotate and share it. setData(RSRecipe) is the entry point: it loads
 * the user's saved profile row for the recipe and, if full content is still pending, asks the
 * activity's download service for it and listens on LocalBroadcastManager for the outcome. A
 * success broadcast restarts a loader whose callback comes back through showRecipe into setData,
 * with mSingleDeepRecipe already set so no second request goes out. User actions write to
 * ProfileRecipeDao, then CommunityHelper, then refresh the button labels.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeNoteDao;
import com.alralor.realsimple.nttc.db.loader.callback.RecipeLoaderCallback;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeVideo;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadService;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.service.util.CommunityHelper;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.activity.BaseActivity;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.adapter.RecipeIngredientsAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeNutritionAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeStepsAdapter;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DisplayUtil;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.appratings.AppRatingsController;
import com.alralor.sdk.util.NetworkUtils;
import com.alralor.sdk.util.PasswordValidator;

public class RecipeDetailFragment extends BaseRecipeDetailFragment implements RecipeLoaderCallback.LoaderCallbackDelegate {

    /**
     * Built from the simple class name, so the three bundle keys below read as that name plus a
     * suffix, for example "RecipeDetailFragment.tipViewVisible".
     */
    protected static final String TAG = RecipeDetailFragment.class.getSimpleName();
    /**
     * Key under which onSaveInstanceState records whether the tip overlay was visible;
     * restoreViewFromSavedState reads it back with a default of false.
     */
    public static final String TIP_VIEW_SELECTED_PARAM_NAME = TAG + ".tipViewVisible";
    public static final String NUTRITION_VIEW_SELECTED_PARAM_NAME = TAG + ".nutritionViewVisible";
    public static final String NOTES_VIEW_SELECTED_PARAM_NAME = TAG + ".notesViewVisible";
    /**
     * Set in onAttach and cleared in onDetach; onViewCreated, setupActionbar and doResumeFragment
     * call it without a null check, so they must run while the fragment is attached.
     */
    protected HostActivityCallbacks mHostActivity;
    protected RecipeIngredientsAdapter mRecipeIngredientsAdapter;
    protected RecipeStepsAdapter mRecipeStepsAdapter;
    protected RecipeNutritionAdapter mRecipeNutritionAdapter;

    /**
     * The user's stored favorite, shopping-list and rating state for mRecipe, or null when mRecipe
     * is null or the DAO has no row for its id.
     */
    protected RSProfileRecipe mProfileRecipe;
    /**
     * Guards the single-recipe download: true while a request is outstanding or after a success
     * broadcast, which stops setData from sending another request. It is reset to false on
     * no-network and failure broadcasts so that a later setData can try again.
     */
    boolean mSingleDeepRecipe;

    protected CommunityHelper mCommunityHelper = null;
    /**
     * Working copies of the profile state. updateProfileRecipeView resets them from
     * mProfileRecipe, and the click handlers flip them before syncing.
     */
    boolean mInFavoriteRecipeList = false;
    boolean mInShoppingList = false;
    /**
     * Current star rating; 0 means unrated and leaves every rating child unselected in
     * updateRatingView.
     */
    protected int mRatingValue;

    protected ProfileRecipeDao mProfileRecipeDao = null;
    protected RecipeNoteDao mRecipeNoteDao = null;
    /**
     * Set only by setData(String); it chooses the last argument that the notes listener passes to
     * showDisplayNoteView.
     */
    private boolean mNotesEditedflag = false;
    /**
     * The fragment arguments, reused for the sponsor header and as the loader arguments when a
     * success broadcast restarts the recipe loader.
     */
    protected Bundle mRecipeDetailCriteriaArgs = null;
    /**
     * One receiver instance registered under four actions, so a single unregisterReceiver call
     * removes all of them.
     */
    protected BroadcastReceiver mDownloadServiceReceiver = null;
    protected LocalBroadcastManager mLocalBroadcastManager = null;
    protected RecipeLoaderCallback mRecipeLoaderCallback = null;

    protected ProgressBar mProgressBar;
    protected RelativeLayout mProgressBarContainer;
    protected LinearLayout mTransparentOverlay;
    protected Animation rotation;

    /**
     * The profile lookup comes first so that updateView, through updateProfileRecipeView, shows
     * the saved favorite, list and rating state. A null recipe clears both fields and skips all
     * view work.
     */
    public void setData(RSRecipe recipe) {

        // keep a reference for use when fragment is resumed
        mRecipe = recipe;
        mProfileRecipe = (mRecipe == null ? null : mProfileRecipeDao.queryForId(recipe.getId()));
        // Read once here so both branches below agree on whether a bulk download is running.
        boolean deepRecipesDownloadStarted = RecipeDownloadSessionState.getInstance().isDeepRecipesDownloadInProgress();

        if (mRecipe != null) {
            // Any exception from the toast or the unregister is swallowed, so binding the view
            // below still runs.
            try {
                if (mRecipe.isUpdatePending() && deepRecipesDownloadStarted) {
                    //because deep recipes are getting downloaded, user will see progress bar on
                    //main screen, so we don't want to show another progress bar here
                    MessageHelper.showToastShort(getActivity(), R.string.deep_recipes_download_in_progress);
                    setupBroadcastReceivers(false);
                }
            } catch (Exception ex) {

            }

            // A single-recipe request is sent only when the recipe still needs content, the
            // network is up, no bulk download is running and no single request is already out. For
            // example, a pending recipe opened offline is shown as cached and is retried when the
            // network_connected broadcast calls setData again.
            if (mRecipe.isUpdatePending() && mApplication.isNetConnected() && !deepRecipesDownloadStarted && !mSingleDeepRecipe) {

                // The host must be a BaseActivity for this cast; with no bound service binder
                // nothing is requested and the cached content is shown.
                final BaseActivity activity = (BaseActivity) getActivity();
                RecipeDownloadService.RecipeDownloadServiceBinder recipeDownloadServiceBinder = activity.getDownloadServiceBinder();

                if (recipeDownloadServiceBinder != null) {

                    // The flag is set before the request so that a broadcast or a re-entry into
                    // setData cannot send a duplicate. Receivers are registered before the call so
                    // that a fast reply is not missed.
                    mSingleDeepRecipe = true;
                    setupBroadcastReceivers(true);
                    showProgressBar(getResources().getString(R.string.download_recipe_details));
                    recipeDownloadServiceBinder.getDeepSingleRecipe(recipe);
                }
            }

            // Bound even while a download is pending, so the user sees whatever content is cached
            // underneath the progress overlay.
            updateView(true);

            trackView();

            incrementAppRatingsRunCount();
        }
    }

    /**
     * Fills both the read-only label and the edit field, so opening the notes view shows the same
     * text. The flag changes which mode the notes listener opens.
     */
    public void setData(String noteText) {
        mNotesEditedflag = true;
        mRecipeViewHolder.myNotesText.setText(noteText);
        mRecipeViewHolder.myNotesEditText.setText(noteText);
    }

    protected void trackView() {
        TrackingHelper.trackSelectionRecipe(getActivity(), mRecipe);
    }

    protected void trackCommunityEvent(String eventType, boolean addOrRemove) {
        TrackingHelper.trackCommunityEvent(false, eventType, addOrRemove);
    }

    /**
     * The star count becomes the event name; a rating of 4 is tracked as "4star".
     */
    protected void trackRatingEvent(boolean addOrRemove, int ratingValue) {
        String eventType = ratingValue + "star";
        TrackingHelper.trackCommunityEvent(false, eventType, addOrRemove);
    }

    protected void trackRecipeDetailSectionEvent(String eventType) {
        TrackingHelper.trackRecipeDetailSectionsEvent(false, eventType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DAOs come from the shared DatabaseHelper singleton and are needed before the first
        // setData call, which can arrive before the view exists.
        mProfileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
        mRecipeNoteDao = DatabaseHelper.getInstance().getRecipeNoteDao();
        mAdFrequency = getResources().getInteger(R.integer.ad_display_frequency);
        mRecipeDetailCriteriaArgs = getArguments();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mSingleDeepRecipe = false;
        // The rotation is loaded once and set to repeat without end; showProgressBar starts it and
        // hideProgressBar clears it.
        rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        rotation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as fragments must; the container adds the
        // returned root itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recipe_detail, container, false);

        mRecipeViewHolder = new RecipeViewHolder();
        // Every later view lookup goes through this holder, so it has to be filled before the
        // adapters and listeners below use its fields.
        RecipeViewHolder.cacheViewFromRecipeDetailView(root, mRecipeViewHolder);

        // listView adapters
        mRecipeIngredientsAdapter = new RecipeIngredientsAdapter(getActivity(), 0);
        mRecipeViewHolder.ingredientsListView.setAdapter(mRecipeIngredientsAdapter);
        mRecipeStepsAdapter = new RecipeStepsAdapter(getActivity(), 0);
        mRecipeViewHolder.stepsListView.setAdapter(mRecipeStepsAdapter);
        mRecipeNutritionAdapter = new RecipeNutritionAdapter(getActivity(), 0);
        mRecipeViewHolder.nutritionListView.setAdapter(mRecipeNutritionAdapter);

        mCommunityHelper = CommunityHelper.getInstance(getActivity());
        mProfileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();

        // The spinner is looked up inside its container, so the container id must exist in
        // fragment_recipe_detail or this throws.
        mProgressBarContainer = (RelativeLayout) root.findViewById(R.id.progress_container);
        mProgressBar = (ProgressBar) mProgressBarContainer.findViewById(R.id.progress_bar);
        mTransparentOverlay = (LinearLayout) root.findViewById(R.id.transparent_overlay);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Hands the fragment to the host once its views exist, so the host may touch the view
        // holder from here on.
        mHostActivity.configureFragment(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time if the host cannot receive the callbacks that the lifecycle
        // methods rely on.
        if (!(activity instanceof HostActivityCallbacks))
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        mHostActivity = (HostActivityCallbacks) activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionbar();

    }

    protected void setupActionbar() {
        mHostActivity.setupActionBar(RecipeDetailFragment.class.getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same work runs when a pager reports this page as current, through
        // onPagerResumeFragment. Rating prompts are only started here and stopped in onPause.
        doResumeFragment();
        scheduleRatingPrompts(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the unlock, video, notes and nutrition listeners are detached here; the others stay
        // attached and are replaced on the next addEventListeners.
        removeEventListeners();
        scheduleRatingPrompts(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in setData. Download events that arrive while the
        // fragment is stopped are still delivered here.
        setupBroadcastReceivers(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a destroyed activity; lifecycle callbacks
        // after this point must not use the host.
        mHostActivity = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //add booleans to check which recipelayouts are currently visible
        outState.putBoolean(TIP_VIEW_SELECTED_PARAM_NAME, mRecipeViewHolder.recipeDetailDisplayTipView.getVisibility() == View.VISIBLE);
        outState.putBoolean(NUTRITION_VIEW_SELECTED_PARAM_NAME, mRecipeViewHolder.recipeDetailNutritionView.getVisibility() == View.VISIBLE);
        outState.putBoolean(NOTES_VIEW_SELECTED_PARAM_NAME, mRecipeViewHolder.recipeDetailDisplayNoteView.getVisibility() == View.VISIBLE);

        // The id is saved only when a recipe has been set.
        if (mRecipe != null) {
            outState.putString(CURRENT_RECIPE_ID_PARAM_NAME, mRecipe.getId());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        restoreViewFromSavedState(savedInstanceState);
    }

    @Override
    public void onPagerResumeFragment() {
        doResumeFragment();
    }

    /**
     * Runs on both a real resume and a pager page change, so it reattaches listeners, refreshes
     * the login-dependent views and records another recipe view each time.
     */
    protected void doResumeFragment() {
        CustomLog.d(TAG, "doResumeFragment()");

        // setup action banner
        mHostActivity.setupActionBar(RecipeDetailFragment.class.getSimpleName());

        addEventListeners();

        onSetupLoginConditionalViewItems(false);

        trackView();
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren) {
        // The unlock button is shown only to users who are not signed in.
        final boolean isLoggedIn = mApplication.isSignedIn();

        // Update view according to login state
        mRecipeViewHolder.unlockAllRecipesBtn.setVisibility((!isLoggedIn ? View.VISIBLE : View.GONE));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void restoreViewFromSavedState(Bundle savedInstanceState) {
        boolean visible = false;

        if (savedInstanceState != null) {
            savedInstanceState.getString(CURRENT_RECIPE_ID_PARAM_NAME, null);

            // Each overlay is reopened on its own, so several can be reopened if several were
            // saved as visible.
            visible = savedInstanceState.getBoolean(TIP_VIEW_SELECTED_PARAM_NAME, false);
            if (visible) {
                RecipeViewHolder.showDisplayTipView(getActivity(), mRecipeViewHolder, true);
            }
            visible = savedInstanceState.getBoolean(NUTRITION_VIEW_SELECTED_PARAM_NAME, false);
            if (visible) {
                RecipeViewHolder.showNutritionView(getActivity(), mRecipeViewHolder, true);
            }
            visible = savedInstanceState.getBoolean(NOTES_VIEW_SELECTED_PARAM_NAME, false);
            if (visible) {
                RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closes at most one overlay per press, checked in the order nutrition, tip, notes.
        // Returning true tells the host the press was consumed; false lets normal back navigation
        // go on.
        boolean fragmentPopped = false;
         if (mRecipeViewHolder.recipeDetailNutritionView.getVisibility() == View.VISIBLE) {
            RecipeViewHolder.showNutritionView(getActivity(), mRecipeViewHolder, false);
            fragmentPopped = true;
        } else if (mRecipeViewHolder.recipeDetailDisplayTipView.getVisibility() == View.VISIBLE) {
            RecipeViewHolder.showDisplayTipView(getActivity(), mRecipeViewHolder, false);
            fragmentPopped = true;
        } else if (mRecipeViewHolder.recipeDetailDisplayNoteView.getVisibility() == View.VISIBLE) {
            RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
            fragmentPopped = true;
        }

        CustomLog.d(TAG, "onBackPressed() fragmentPopped = " + fragmentPopped);
        return fragmentPopped;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }

    /**
     * Each button is enabled only if the recipe has content for it: at least one step, a non-empty
     * tip, at least one nutrition entry. Each check has its own try, so a failure in one is logged
     * and the others still run.
     */
    protected void setupButtonsBasedOnRecipeDetailContent() {

        try {
            mRecipeViewHolder.displayStepByStepBtn.setEnabled(mRecipe.getStepsAsList().size() > 0);
        } catch (Exception ex) {
            CustomLog.e(TAG, "displayStepByStepBtn.setEnabled: " + ex.getMessage());
        }

        try {
            mRecipeViewHolder.displayTipBtn.setEnabled(!TextUtils.isEmpty(mRecipe.getTip()));
        } catch (Exception ex) {
            CustomLog.e(TAG, "displayTipBtn.setEnabled: " + ex.getMessage());
        }

        try {
            Button showNutritionBtn = (Button) mRecipeViewHolder.recipeDetailScrollView.findViewById(R.id.recipe_detail_show_nutrition_btn);
            showNutritionBtn.setEnabled(mRecipe.getNutritionDataAsList().size() > 0);
        } catch (Exception ex) {
            CustomLog.e(TAG, "showNutritionBtn.setEnabled: " + ex.getMessage());
        }
    }

    /**
     * Called on every resume, so each call replaces the previous listeners rather than adding
     * more.
     */
    protected void addEventListeners() {
        mRecipeViewHolder.unlockAllRecipesBtn.setOnClickListener(unlockAllRecipesListener);
        mRecipeViewHolder.videoButtonContainer.setOnClickListener(showVideoContainerListener);
        mRecipeViewHolder.notesButtonContainer.setOnClickListener(showNotesContainerListener);

        Button btnNoteCancel = (Button) mRecipeViewHolder.recipeDetailDisplayNoteView.findViewById(R.id.my_notes_cancel_btn);
        Button btnNoteDone = (Button) mRecipeViewHolder.recipeDetailDisplayNoteView.findViewById(R.id.my_notes_done_btn);

        btnNoteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
            }
        });

        // The note is saved to the DAO before the label is updated and the view closed, so the
        // stored text and the label match.
        btnNoteDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mRecipeViewHolder.myNotesEditText.getText().toString();
                mRecipeNoteDao.saveNote(mRecipe, text);
                RecipeViewHolder.copyRecipeNotesToLabelFromEditText(getActivity(), mRecipeViewHolder);
                RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
            }
        });

        Button showNutritionDataButton = (Button) mRecipeViewHolder.recipeDetailScrollView.findViewById(R.id.recipe_detail_show_nutrition_btn);
        showNutritionDataButton.setOnClickListener(mShowNutritionListener);

        Button btnShowDisplayTip = (Button) mRecipeViewHolder.recipeDetailScrollView.findViewById(R.id.recipe_detail_display_tip_btn);
        btnShowDisplayTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackRecipeDetailSectionEvent("recipe tip");
                RecipeViewHolder.showDisplayTipView(getActivity(), mRecipeViewHolder, true);
            }
        });

        Button btnCloseTip = (Button) mRecipeViewHolder.recipeDetailDisplayTipView.findViewById(R.id.tip_close_btn);
        btnCloseTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeViewHolder.showDisplayTipView(getActivity(), mRecipeViewHolder, false);
            }
        });

        Button btnCloseNutrition = (Button) mRecipeViewHolder.recipeDetailNutritionView.findViewById(R.id.nutrition_close_btn);
        btnCloseNutrition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeViewHolder.showNutritionView(getActivity(), mRecipeViewHolder, false);
            }
        });

        mRecipeViewHolder.displayStepByStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStepByStep();
            }
        });

        // Users who must sign in get the paywall and nothing changes. Otherwise the state flips
        // and syncs first; the premium dialog follows only when a community sign-in is needed and
        // this feature was not acknowledged earlier.
        mRecipeViewHolder.addRecipeToFavoritesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecipe != null) {
                    if (needToSignIn(false)) {
                        showPayWall(false);
                    } else {
                        mInFavoriteRecipeList = !mInFavoriteRecipeList;
                        syncRecipeToFavorites(mInFavoriteRecipeList);
                        trackCommunityEvent("favorites", mInFavoriteRecipeList);

                        if (needToSignInToCommunity(true)) {
                            final IUserPreferences preferences = ServiceFactory.getUserPreferences();
                            final boolean acknowledged = preferences.isPremiumFeatureAcknowledged(R.string.community_feature_favorites);
                            if (!acknowledged) {
                                displayCommunityRequiredMessage(R.string.community_feature_favorites);
                            }
                        }
                    }
                }
            }
        });

        // Same flow as favorites, but for the shopping list and its own acknowledgment key.
        mRecipeViewHolder.addRecipeToShoppingListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecipe != null) {
                    if (needToSignIn(false)) {
                        showPayWall(false);
                    } else {
                        mInShoppingList = !mInShoppingList;
                        syncRecipeToShoppingList(mInShoppingList);
                        trackCommunityEvent("shopping list", mInShoppingList);

                        if (needToSignInToCommunity(true)) {
                            final IUserPreferences preferences = ServiceFactory.getUserPreferences();
                            final boolean acknowledged = preferences.isPremiumFeatureAcknowledged(R.string.community_feature_shopping_list);
                            if (!acknowledged) {
                                displayCommunityRequiredMessage(R.string.community_feature_shopping_list);
                            }
                        }
                    }
                }
            }
        });

        // One listener per rating child; each reads its star value from the child's String tag at
        // click time.
        for (int index = 0; index < mRecipeViewHolder.ratingChoiceContainer.getChildCount(); index++) {
            View view = mRecipeViewHolder.ratingChoiceContainer.getChildAt(index);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecipe != null) {
                        if (needToSignIn(false)) {
                            showPayWall(false);
                        } else {
                            int ratedValue;
                            // A tag that is not a numeric String is logged and the click is
                            // ignored before any rating state changes.
                            try {
                                ratedValue = Integer.parseInt((String) view.getTag());
                            } catch (Exception ignore) {
                                CustomLog.e(TAG, "rating parse error: " + ignore.getMessage());
                                return;
                            }

                            // The value is stored before rateRecipe, which reads mRatingValue for
                            // the DAO, the view and the community call.
                            mRatingValue = ratedValue;
                            rateRecipe();
                            trackRatingEvent(true, ratedValue);

                            if (needToSignInToCommunity(true)) {
                                final IUserPreferences preferences = ServiceFactory.getUserPreferences();
                                final boolean acknowledged = preferences.isPremiumFeatureAcknowledged(R.string.community_feature_ratings);
                                if (!acknowledged) {
                                    displayCommunityRequiredMessage(R.string.community_feature_ratings);
                                }
                            }
                        }
                    }
                }
            });
        }

        Button btnShareRecipe = (Button) mRecipeViewHolder.recipeDetailScrollView.findViewById(R.id.recipe_detail_share_recipe_btn);
        btnShareRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareRecipePopup(view, true);
            }
        });
    }

    /**
     * Builds an account dialog that offers premium community features. The feature name is
     * lowercased inside the message but kept as is in the title. The acknowledgment checkbox
     * stores the choice for this feature id, and the click handlers check it before showing this
     * dialog again.
     */
    protected void displayCommunityRequiredMessage(final int communityFeatureResId) {
        final BaseActivity baseActivity = (BaseActivity) RecipeDetailFragment.this.getActivity();
        final Resources resources = getResources();

        final String message = String.format(resources.getString(R.string.community_premium_benefits_information),
                resources.getString(communityFeatureResId).toLowerCase());

        LayoutInflater inflatter = getActivity().getLayoutInflater();
        View accountDialog = inflatter.inflate(R.layout.account_form, null);

        final EditText mAccountUsernameField = (EditText) accountDialog.findViewById(R.id.account_email_address);
        final EditText mAccountPasswordField = (EditText) accountDialog.findViewById(R.id.account_password);

        final IUserPreferences preferences = ServiceFactory.getUserPreferences();

        // The email is prefilled from the store account and locked, so the user can only type a
        // password.
        mAccountUsernameField.setText(preferences.getStoreAccountName());
        mAccountUsernameField.setEnabled(false);

        mAccountPasswordField.setText("");
        mAccountPasswordField.requestFocusFromTouch();

        CustomTextView forgotPassword = ((CustomTextView) accountDialog.findViewById(R.id.account_form_forgot_password));
        forgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Forgot-password opens a web page only when the network is reachable; otherwise a
                // short network-required message is shown.
                if (!NetworkUtils.isNetworkReachable(baseActivity)) {
                    MessageHelper.showNetworkRequiredShortMessage(baseActivity);
                } else {
                    TrackingHelper.trackRegistrationEvent("forgot-password");

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra.show_info_button", false);
                    bundle.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.FORGOT_PASSWORD.ordinal());
                    RegistrationNavigationUtil.startWebPageWithUrl(baseActivity.getResources().getString(R.string.forgot_password_server_endpoint), bundle, baseActivity);
                }
            }
        });

        CheckBox checkBox = ((CheckBox) accountDialog.findViewById(R.id.create_lucie_account_show_password_cbx));
        checkBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The class stays text and only the variation changes between visible and
                        // hidden password. setInputType moves the cursor, so a cursor position
                        // greater than 0 is put back afterwards.
                        int type = InputType.TYPE_CLASS_TEXT;
                        if (isChecked) {
                            type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                        } else {
                            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        }
                        final int selection = mAccountPasswordField.getSelectionStart();
                        mAccountPasswordField.setInputType(type);
                        if (selection > 0) {
                            mAccountPasswordField.setSelection(selection);
                        }
                    }
                });
        CheckBox ackCheckBox = ((CheckBox) accountDialog.findViewById(R.id.create_lucie_account_ack_premium_cbx));
        ackCheckBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final IUserPreferences preferences = ServiceFactory.getUserPreferences();
                        // Written immediately on each toggle, so unchecking clears an earlier
                        // acknowledgment for this feature.
                        preferences.setPremiumFeatureAcknowledged(communityFeatureResId, isChecked);
                    }
                }

        );

        //we are going to allow the user to skip this step if they don't want to create an account at this time.
        //In this case we will do nothing.
        final DialogInterface.OnClickListener skipListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

        final DialogInterface.OnCancelListener createLucieAccountCancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                };

        // The account is created only when the trimmed password passes validateLuciePassword. A
        // failing password leaves this handler without creating anything; exceptions from the
        // creation call are printed, not rethrown.
        final DialogInterface.OnClickListener createLucieAccountOkListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String storeEmail = mAccountUsernameField.getText().toString().trim();
                        final String password = mAccountPasswordField.getText().toString().trim();
                        final PasswordValidator validator = new PasswordValidator();
                        if (validator.validateLuciePassword(password)) {
                            dialog.dismiss();
                            try {
                                baseActivity.setLoading(true, getResources().getString(R.string.creating_lucie_account));
                                baseActivity.createLucieCustomerForStorePurchase(storeEmail, password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

        final String premiumTitle = String.format(resources.getString(R.string.community_premium_feature_title),
                resources.getString(communityFeatureResId));

        MessageHelper.showAccountDialog(baseActivity, premiumTitle, message, accountDialog, createLucieAccountOkListener,
                null, skipListener, createLucieAccountCancelListener);
    }

    /**
     * The local DAO is updated before the community call and the label refresh. Removal marks the
     * row deleted instead of adding.
     */
    protected void syncRecipeToFavorites(boolean addToList) {
        final boolean isShopping = false;

        if (addToList) {
            mProfileRecipeDao.addRecipeToFavoriteList(mRecipe);
        } else {
            mProfileRecipeDao.markDeletedFromFavoriteList(mRecipe);
        }

        mCommunityHelper.bookmarkFavoriteRecipe(mRecipe, addToList, isShopping);
        updateFavoriteRecipeView();
    }

    /**
     * Same order as syncRecipeToFavorites, with isShopping true so the shared bookmark call
     * targets the shopping list.
     */
    protected void syncRecipeToShoppingList(boolean addToList) {
        final boolean isShopping = true;

        if (addToList) {
            mProfileRecipeDao.addRecipeToShoppingList(mRecipe);
        } else {
            mProfileRecipeDao.markDeletedFromShoppingList(mRecipe);
        }

        mCommunityHelper.bookmarkFavoriteRecipe(mRecipe, addToList, isShopping);
        updateShoppingRecipeView();
    }

    /**
     * The rating is sent to the community as a String, for example 4 becomes "4".
     */
    protected void rateRecipe() {
        mProfileRecipeDao.addRecipeRating(mRecipe, mRatingValue);
        updateRatingView();

        mCommunityHelper.rateRecipe(mRecipe, "" + mRatingValue, true);
    }

    protected void updateFavoriteRecipeView() {
        mRecipeViewHolder.addRecipeToFavoritesBtn.setText(mInFavoriteRecipeList ?
                getResources().getString(R.string.recipe_saved_message) : getResources().getString(R.string.add_recipe_to_favorites_message));
    }

    protected void updateShoppingRecipeView() {
        mRecipeViewHolder.addRecipeToShoppingListBtn.setText(mInShoppingList ?
                getResources().getString(R.string.recipe_added_message) : getResources().getString(R.string.add_recipe_to_shopping_message));
    }

    /**
     * A child is selected when its tag parses to a value from 1 up to mRatingValue. With a rating
     * of 3, children tagged 1, 2 and 3 are selected and higher ones are not; with 0 none are. A
     * child whose tag does not parse is logged and skipped.
     */
    protected void updateRatingView() {
        for (int index = 0; index < mRecipeViewHolder.ratingChoiceContainer.getChildCount(); index++) {
            try {
                final ImageButton view = (ImageButton) mRecipeViewHolder.ratingChoiceContainer.getChildAt(index);
                final int tagValue = Integer.parseInt((String) view.getTag());
                view.setSelected((tagValue > 0) && (tagValue <= mRatingValue ? true : false));
            } catch (Exception ignore) {
                CustomLog.e(TAG, "rating parse error: " + ignore.getMessage());
            }
        }
    }

    protected void removeEventListeners() {
        mRecipeViewHolder.unlockAllRecipesBtn.setOnClickListener(null);
        mRecipeViewHolder.videoButtonContainer.setOnClickListener(null);
        mRecipeViewHolder.notesButtonContainer.setOnClickListener(null);

        Button showNutritionDataButton = (Button) mRecipeViewHolder.recipeDetailScrollView.findViewById(R.id.recipe_detail_show_nutrition_btn);
        showNutritionDataButton.setOnClickListener(null);
    }

    /**
     * Requires a non-null mRecipe, which setData ensures. Pass true to also resize the list views
     * and scroll back to the top after layout.
     */
    protected void updateView(boolean scrollView) {
        final int sponsorShipType = mRecipe.getSponsorshipType();

        //update views based on recipe object
        RecipeViewHolder.bindCachedRecipeDetailView(getActivity(), mRecipeViewHolder, mRecipe);
        RecipeViewHolder.bindCachedRecipeHeader(mRecipeViewHolder, mRecipe);
        RecipeViewHolder.bindCachedSponsorHeader(getActivity(), mRecipeViewHolder, sponsorShipType, mRecipeDetailCriteriaArgs);
        RSRecipeVideo recipeVideo = mRecipe.getVideo();
        String videoTitle = "";

        if (recipeVideo != null) {
            videoTitle = recipeVideo.getTitle();
        }

        // The video button is hidden when there is no video or its title is empty, and shown
        // otherwise.
        if (TextUtils.isEmpty(videoTitle)) {
            mRecipeViewHolder.videoButtonContainer.setVisibility(View.GONE);
        } else {
            mRecipeViewHolder.videoButtonContainer.setVisibility(View.VISIBLE);
        }

        // populate the tip view
        mRecipeViewHolder.recipeTip.setText(mRecipe.getTip());

        // Refreshes favorite, shopping and rating state from mProfileRecipe before the buttons are
        // enabled or disabled.
        updateProfileRecipeView();

        // enable/disable buttons if there is no content
        setupButtonsBasedOnRecipeDetailContent();

        // reposition display buttons
        mRecipeViewHolder.recipeDetailScrollView.requestLayout();
        mRecipeViewHolder.recipeDetailMainView.requestLayout();

        //update the adapter's data
        mRecipeIngredientsAdapter.setData(mRecipe.getIngredientsAsList());
        mRecipeStepsAdapter.setData(mRecipe.getStepsAsList());
        mRecipeNutritionAdapter.setData(mRecipe.getNutritionDataAsList());
        //notify the adapter so it redraws
        mRecipeStepsAdapter.notifyDataSetChanged();
        mRecipeIngredientsAdapter.notifyDataSetChanged();
        mRecipeNutritionAdapter.notifyDataSetChanged();

        if (scrollView) {
            // Posted so the work runs after the current layout pass; expandScrollView posts once
            // more, so the resize happens two queue turns later.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    CustomLog.d(TAG, "mRecipeViewHolder adjusting handler");

                    //scroll to the top
                    expandScrollView();
                }
            });
        }

        //request an interstitial ad
        getInterstitialAd(true);

    }

    /**
     * Each list view sits inside a scroll view, so its height is set from its children to show
     * every row; then both containers return to the top.
     */
    protected void expandScrollView() {
        //use a handler to put a message on the main thread event queue so the scrollView executes AFTER the layout is drawn
        Handler innerHandler = new Handler();
        innerHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomLog.d(TAG, "mRecipeViewHolder scrolling to 0,0");
                DisplayUtil.setListViewHeightBasedOnChildren(getActivity(), "ingredientsListView", mRecipeViewHolder.ingredientsListView);
                DisplayUtil.setListViewHeightBasedOnChildren(getActivity(), "stepsListView", mRecipeViewHolder.stepsListView);
                DisplayUtil.setListViewHeightBasedOnChildren(getActivity(), "nutritionListView", mRecipeViewHolder.nutritionListView);
                mRecipeViewHolder.recipeDetailScrollView.scrollTo(0, 0);
                mRecipeViewHolder.recipeDetailMainView.scrollTo(0, 0);
            }
        });

    }

    /**
     * The host must be a HomeActivity for this cast. A missing ratings controller is skipped.
     */
    protected void incrementAppRatingsRunCount() {
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        AppRatingsController appRatingsController = homeActivity.getAppRatingsController();
        if (appRatingsController != null) {
            appRatingsController.incrementRunCount();
        }

    }

    /**
     * Prompts start only when the network is reachable; stopping happens whenever a controller
     * exists.
     */
    protected void scheduleRatingPrompts(boolean start) {
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        AppRatingsController appRatingsController = homeActivity.getAppRatingsController();
        if (appRatingsController != null) {
            if (start) {
                if (NetworkUtils.isNetworkReachable(this.getActivity())) {
                    appRatingsController.startScheduledPrompts();
                }
            } else {
                appRatingsController.stopScheduledPrompts();
            }
        }
    }

    /**
     * Resets to not favorited, not listed and unrated, then copies stored values when a profile
     * row exists, so a recipe with no row shows default labels and no selected stars.
     */
    public void updateProfileRecipeView() {
        mInFavoriteRecipeList = false;
        mInShoppingList = false;
        mRatingValue = 0;

        if (mProfileRecipe != null) {
            mInFavoriteRecipeList = mProfileRecipe.isFavorited();
            mInShoppingList = mProfileRecipe.isInShoppingList();
            mRatingValue = mProfileRecipe.getRating();
        }

        updateFavoriteRecipeView();
        updateShoppingRecipeView();
        updateRatingView();
    }

    /**
     * Opens the step-by-step screen for the current recipe by id; it requires mRecipe to be set.
     */
    public void startStepByStep() {

        Bundle bundle = new Bundle();
        bundle.putString("com.alralor.realsimple.nttc.extra.recipe_id", mRecipe.getId());
        bundle.putBoolean("com.alralor.realsimple.nttc.extra.from_fav_list", false);
        bundle.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.ALL_RECIPE.getValue());
        NavigationUtil.startRecipeDetailStepsActivity(getActivity(), bundle);

    }

    protected void setupBroadcastReceivers(boolean register) {

        // Registering while a receiver already exists unregisters the old one first, so broadcasts
        // are not delivered twice.
        if (register) {
        if (mDownloadServiceReceiver != null) {
            setupBroadcastReceivers(false);
        }
        mDownloadServiceReceiver = createDownloadBroadCastReceiver();
        mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                new IntentFilter("com.alralor.realsimple.nttc.downloader.no_network"));

        mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                new IntentFilter("com.alralor.realsimple.nttc.downloader.network_connected"));

        mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                new IntentFilter(".deep.single.recipes.success"));

        mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                new IntentFilter(".deep.sinle.recipes.failure"));

        }
        else {
            // Unregistering a receiver that is not registered can throw; that case is logged as a
            // warning and ignored.
            try {
                mLocalBroadcastManager.unregisterReceiver(mDownloadServiceReceiver);

            } catch (Exception ex) {
                CustomLog.w(TAG, "RecipeDetailFragment: BroadcastReceiver mLocalBroadcastReceiver unregisterReceiver for data refresh failed: " + ex.getMessage());
            }
        }
    }

    protected BroadcastReceiver createDownloadBroadCastReceiver() {
        BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    // No network: the pending request is dropped by clearing the flag, so a later
                    // network_connected broadcast can run setData and request again.
                    if ("com.alralor.realsimple.nttc.downloader.no_network".equals(action)) {
                        mSingleDeepRecipe = false;
                        hideProgressBar();
                    } else if ("com.alralor.realsimple.nttc.downloader.network_connected".equals(action)) {
                        if (mRecipe != null) {
                            setData(mRecipe);
                        }
                    } else if (".deep.single.recipes.success".equals(action)) {
                        // The callback is created once and reused; later success broadcasts only
                        // point it back at this fragment. The same loader id 2 is used in both
                        // places.
                        if (null == mRecipeLoaderCallback) {
                            mRecipeLoaderCallback = new RecipeLoaderCallback(RecipeDetailFragment.this, 2);
                        } else {
                            mRecipeLoaderCallback.setContext(RecipeDetailFragment.this);
                        }
                        getLoaderManager().restartLoader(2, mRecipeDetailCriteriaArgs, mRecipeLoaderCallback);

                        // The flag stays true after success, so when the loader delivers the
                        // recipe through showRecipe, setData does not request it again.
                        mSingleDeepRecipe = true;
                        hideProgressBar();
                    } else if (".deep.sinle.recipes.failure".equals(action)) {
                        mSingleDeepRecipe = false;
                        hideProgressBar();
                        showRecipeDownloadError(intent);

                    }
                } catch (Exception ex) {
                    // Any failure while handling a broadcast still hides the overlay so the screen
                    // does not stay blocked.
                    CustomLog.w(TAG, "onReceive has error " + ex.getMessage(), ex);
                    hideProgressBar();
                }
            }
        };
        return downloadServiceReceiver;
    }

    /**
     * The loader delivers the reloaded recipe here, and it takes the full setData path.
     */
    @Override
    public void showRecipe(RSRecipe recipe) {
        setData(recipe);
    }

    protected void showRecipeDownloadError(Intent intent) {
        Context context = getActivity();
        Resources resources = context.getResources();
        int errorCode = intent.getIntExtra("com.alralor.realsimple.nttc.extra.error_code", 0);
        String errorText;
        // Counts as cached only when both ingredients and steps are non-empty; a recipe with 5
        // ingredients and 0 steps is not cached and gets the toast. When cached, the failure is
        // silent because content is already shown.
        boolean recipesCached = ((mRecipe.getIngredientsAsList().size() > 0) && (mRecipe.getStepsAsList().size() > 0));

        if (!recipesCached) {

            // Code -1002 uses the configured server-down text, or a resource string if that is
            // empty; -1001 and -1000 share a second message; any other code, including a missing
            // extra (0), gets the generic download-failed text.
            if (errorCode == -1002) {
                errorText = ServiceConstants.getInstance().getServerDownMessage();
                if (TextUtils.isEmpty(errorText)) {
                    errorText = getResources().getString(R.string.error_message_backend_down);
                }
            } else if (errorCode == -1001 ||
                          errorCode == -1000) {
                errorText = resources.getString(R.string.google_play_services_unavailable);
            } else {
                errorText = resources.getString(R.string.recipe_details_download_failed);
            }

            MessageHelper.showToastShort(context, errorText);
        }

    }

    /**
     * Sets the label before showing, so the text is already in place when the container appears.
     */
    protected void showProgressBar(String message) {

        TextView progressLabel = (TextView) mProgressBarContainer.findViewById(R.id.progress_label);
        CustomLog.d(TAG, "RecipeDetatilFragment:showProgressBar: " + message);
        progressLabel.setText(message);
        showProgressBar();
    }

    /**
     * Each view is null-checked because a broadcast can arrive before onCreateView or after the
     * views are gone.
     */
    protected void hideProgressBar() {
        if (mProgressBar != null) {
            CustomLog.d(TAG, "RecipeDeailFragment:hideProgressBar");
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
        }
        if (mProgressBarContainer != null) {
            mProgressBarContainer.setVisibility(View.GONE);
        }
        if (mTransparentOverlay != null) {
            mTransparentOverlay.setVisibility(View.GONE);
        }
    }

    protected void showProgressBar() {
        CustomLog.d(TAG, "RecipeDetailFragment:showProgressBar");
        // The animation starts only when the spinner was not already visible, so repeated calls do
        // not restart the rotation.
        if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.startAnimation(rotation);
        }
        if (mProgressBarContainer != null) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }
        if (mTransparentOverlay != null) {
            mTransparentOverlay.setVisibility(View.VISIBLE);
        }
    }

    protected View.OnClickListener unlockAllRecipesListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TrackingHelper.trackUnlockBtnEvent(false, "unlock-btn");
            showPayWall(false);
        }
    };

    protected View.OnClickListener showVideoContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            trackRecipeDetailSectionEvent("recipe video");
            Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Notes require sign-in like the other user actions. mNotesEditedflag, set by setData(String),
     * decides the last argument passed to showDisplayNoteView.
     */
    protected View.OnClickListener showNotesContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (needToSignIn(false)) {
                showPayWall(false);
            } else {
                trackRecipeDetailSectionEvent("recipe notes");
                if (mNotesEditedflag) {
                    RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, true, false);
                } else {
                    RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, true, true);
                }
            }
        }
    };

    /**
     * Kept as a field so removeEventListeners can detach the nutrition button and
     * addEventListeners can attach the same instance again.
     */
    protected View.OnClickListener mShowNutritionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            trackRecipeDetailSectionEvent("recipe nutrition");
            RecipeViewHolder.showNutritionView(getActivity(), mRecipeViewHolder, true);
        }
    };

}
