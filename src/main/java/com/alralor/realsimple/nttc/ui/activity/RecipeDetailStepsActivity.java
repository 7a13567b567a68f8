/*
 * Shows a recipe's step-by-step view full screen through a single fragment. onCreate restores any
 * saved recipe id, inflates the layout, gets the recipe DAO and finds or adds the steps fragment.
 * onStart reads the recipe id and favorite flag from the current intent, loads the recipe from the
 * database and passes it to the fragment, finishing when the id or the row is missing. Notes the
 * fragment reports through updateNotes are returned in the result when the activity finishes, and
 * Back is offered to the fragment first.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.ui.fragment.RecipeDetailFragment;
import com.alralor.realsimple.nttc.ui.fragment.RecipeDetailStepsFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;

public class RecipeDetailStepsActivity extends BaseActivity implements RecipeDetailStepsFragment.HostActivityCallbacks {
	private static final String TAG = RecipeDetailStepsActivity.class.getSimpleName();

	/**
	 * Both keys are used by onSaveInstanceState and restoreSavedState, so they must stay the same
	 * in both.
	 */
	public static final String CURRENT_RECIPE_ID_PARAM_NAME =  RecipeDetailStepsActivity.TAG + ".currentRecipeId";
	public static final String CURRENT_RECIPE_IS_FAVORITE_PARAM_NAME = RecipeDetailStepsActivity.TAG + ".currentRecipeIsFav";



	/**
	 * Set in onCreate; getStepByStepFragmentData queries it, so data can only be loaded after
	 * onCreate's setup.
	 */
	protected RecipeDao mRecipeDao = null;

	protected RecipeDetailStepsFragment mRecipeDetailStepsFragment = null;
	protected RecipeDetailFragment mRecipeDetailFragment = null;
	protected RSRecipe mRecipe;
	protected String mRecipeId;
	protected boolean mIsFromFavoriteList;

	/**
	 * Stays null until updateNotes is called, in which case finish returns a null notesValue.
	 */
	private String mNoteVal = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		// When the activity is already finishing, layout and fragment setup are skipped.
		if (isFinishing()) {
			// Activity is about to be destroyed
		} else {
			// Restored values are provisional; handleIntent in onStart overwrites them from the
			// intent.
			restoreSavedState(savedInstanceState);

			setContentView(R.layout.detail_steps);
			mProgressBarContainer = (RelativeLayout)findViewById(R.id.rl_progress_bar_container);
			mProgressBar = (ProgressBar) mProgressBarContainer.findViewById(R.id.loading);
			mTransparentOverlay = (LinearLayout) this.findViewById(R.id.ll_transparent_overlay);

			mRecipeDao = DatabaseHelper.getInstance().getRecipeDao();

			// Needs the content view inflated, because the fragment is placed into a container
			// from detail_steps.
			showRecipeDetailStepsView(savedInstanceState);
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		CustomLog.d(TAG, "onNewIntent() 1");

		// The new intent is kept so the next handleIntent call in onStart reads its extras.
		setIntent(newIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
		CustomLog.d(TAG, "onStart()");

		handleIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the edited notes to the caller
	 */
   @Override
   public void finish() {
        Intent i = new Intent();
        // Every finish path, including the early exits in getStepByStepFragmentData, reports
        // RESULT_OK with this extra.
        i.putExtra("notesValue", mNoteVal);
        setResult(RESULT_OK,i);
        super.finish();
     }

	/**
	 * When device rotated, or put into background onSaveInstanceState will record current view (state),
	 * So we can return to it after the activity is recreated
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putString(CURRENT_RECIPE_ID_PARAM_NAME, mRecipeId);
			outState.putBoolean(CURRENT_RECIPE_IS_FAVORITE_PARAM_NAME, mIsFromFavoriteList);
			// The fragment tag is saved under its own name; showRecipeDetailStepsView reads it
			// back to find the existing fragment after recreation.
			outState.putString("fragment-detail_steps", "fragment-detail_steps");
		}
    }

	/**
     * Restoring the state of the View/Fragment from recreated Activity (device rotated)
     */
	@TargetApi(12)
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		restoreSavedState(savedInstanceState);

		// make sure the view is pointing to the correct Recipe Detail
		if (!TextUtils.isEmpty(mRecipeId)) {
			// onRestoreInstanceState runs after onStart, so on recreation the recipe is loaded
			// once by handleIntent and again here.
			getStepByStepFragmentData();
		}
    }

	@TargetApi(12)
	protected void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
			// getString with a default value needs API 12, hence the TargetApi annotation.
			mRecipeId = savedInstanceState.getString(CURRENT_RECIPE_ID_PARAM_NAME, null);
			mIsFromFavoriteList = savedInstanceState.getBoolean(CURRENT_RECIPE_IS_FAVORITE_PARAM_NAME, false);
        }
	}

	/**
	 * Consumes the menu key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles which view to launch based on intent action
	 */
	protected void handleIntent(Intent intent) {
		CustomLog.d(TAG, "handleIntent() 1");
		
		// determine the desired view via the incoming Intent
		mRecipeId = intent.getStringExtra("com.alralor.realsimple.nttc.extra.recipe_id");
		// A missing recipe id extra gives null, which getStepByStepFragmentData answers by
		// finishing.
		mIsFromFavoriteList = intent.getBooleanExtra("com.alralor.realsimple.nttc.extra.from_fav_list", false);
		
		getStepByStepFragmentData();
	}

	/**
	 * Loads the recipe for mRecipeId and passes it to the steps fragment
	 */
	protected void getStepByStepFragmentData() {
		// without a recipe id there is nothing to show
		if (mRecipeId == null) {
			// Only null is rejected here; an empty id goes on to the database query.
			CustomLog.e(TAG, "recipeId not provided");
			finish();
			return;
		}
				
		try {
			mRecipe = mRecipeDao.queryForId(mRecipeId);
		} catch (SQLException e) {
			e.printStackTrace();
			mRecipe = null;
		}

		if (mRecipe == null) {
			CustomLog.e(TAG, "recipe not found for "+mRecipeId);
			finish();
			return;
		}
		
		// The fragment was created or found in onCreate, so it is set by the time this runs from
		// onStart or onRestoreInstanceState.
		mRecipeDetailStepsFragment.setData(mRecipe, mIsFromFavoriteList);
	}

	/******************************************************************************************************************
	 * 
	 * The following methods handle the View objects
	 * 
	 ******************************************************************************************************************
	 */

	protected void showRecipeDetailStepsView(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();

		String tag = "";
		try {
			tag = "fragment-detail_steps";

			String fragmentTag = null;
			if (savedInstanceState != null) {
				if (!TextUtils.isEmpty(tag)) {
					fragmentTag = savedInstanceState.getString(tag);

					CustomLog.d(TAG, "retrieved from state: " + tag + "=" + fragmentTag);
				}
			}

			if (!TextUtils.isEmpty(fragmentTag)) {
				// After recreation the FragmentManager has already restored the fragment, and
				// reusing it avoids adding a second copy.
				mRecipeDetailStepsFragment = (RecipeDetailStepsFragment)fm.findFragmentByTag(fragmentTag);
			}
		}
		catch (Exception e) {
			// Any failure while looking it up falls through to creating a new fragment below.
			CustomLog.w(TAG, "Error while attempting to restore fragment:" + tag + "Creating a new instance. " + e.getMessage());
		}

		if (mRecipeDetailStepsFragment == null) {
			// Create a new instance of this view with the specified configuration
			mRecipeDetailStepsFragment = new RecipeDetailStepsFragment();

			// Adding to the back stack gives one entry, the count onBackPressed compares against.
			fm.beginTransaction()
			.replace(2131427444, mRecipeDetailStepsFragment, tag)
			.addToBackStack(tag)
			.commit();

			CustomLog.d(TAG, "created new fragment for :" + tag);

		} else {
			CustomLog.d(TAG, "found the fragment for :" + tag);
		}
	}

	@Override
	public void configureFragment(RecipeDetailStepsFragment fragment) {
	}

	// let the current Fragment Handle action
	@Override
	public void onBackPressed() {
		CustomLog.d(TAG, "onBackPressed()");

		// The fragment gets the first chance to consume Back.
		boolean bHandled = mRecipeDetailStepsFragment.onBackPressed();

		if (!bHandled) {

			int stackCount = getSupportFragmentManager().getBackStackEntryCount();
			// When the fragment declines and the stack holds only the steps fragment (count 1),
			// the activity finishes and returns the notes.
			if (stackCount <= 1) {
				CustomLog.d(TAG, "onBackPressed(): mRecipeDetailStepsFragment did not handle and fragment stack is " + stackCount);
				finish();
			}
		}
	}

	@Override
	public void updateNotes(String noteValue)
	{
		mNoteVal = noteValue;
	}
	
	@Override
	protected String getMyClassname() {
		return RecipeDetailStepsActivity.class.getSimpleName();
	}
}
