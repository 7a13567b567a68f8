/*
 * Recipe detail screen for recipes opened from the favorites list. Data loading and pager resume
 * go straight to RecipeDetailFragment, while the resume steps, tracking and the step-by-step
 * launch are overridden. Views are tracked as favorite recipes, community and section events pass
 * true as their first argument, and the action bar is set up with this class's simple name.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.os.Bundle;

import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class FavoriteRecipeDetailFragment extends RecipeDetailFragment {

	protected static final String TAG = FavoriteRecipeDetailFragment.class.getSimpleName();

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are reattached on each start, after the parent's own start handling.
		addEventListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setData(RSRecipe theRecipe) {
		super.setData(theRecipe);
	}

	@Override
	public void setData(String theRecipeId) {
		super.setData(theRecipeId);
	}

	@Override
	public void onPagerResumeFragment() {
		super.onPagerResumeFragment();
	}

	@Override
	protected void doResumeFragment() {
		CustomLog.d(TAG, "doResumeFragment()");
		mHostActivity.setupActionBar(FavoriteRecipeDetailFragment.class.getSimpleName());
		addEventListeners();
		onSetupLoginConditionalViewItems(false);
		// trackView does nothing while mRecipe is still null.
		trackView();
	}

	@Override
	protected void trackView() {
		if (mRecipe != null)
			TrackingHelper.trackFavoriteRecipe(getActivity(), mRecipe);
	}

	@Override
	protected void trackCommunityEvent(String contentName, boolean commented) {
		TrackingHelper.trackCommunityEvent(true, contentName, commented);
	}

	@Override
	protected void trackRecipeDetailSectionEvent(String name) {
		TrackingHelper.trackRecipeDetailSectionsEvent(true, name);
	}

	@Override
	public void startStepByStep() {
		Bundle bundle = new Bundle();
		// mRecipe must be set here; the Bundle carries the recipe id, a from-favorites flag and
		// the FAVORITE_RECIPE request code to the steps activity.
		bundle.putString("com.alralor.realsimple.nttc.extra.recipe_id", mRecipe.getId());
		bundle.putBoolean("com.alralor.realsimple.nttc.extra.from_fav_list", true);
		bundle.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.FAVORITE_RECIPE.getValue());
		NavigationUtil.startRecipeDetailStepsActivity(getActivity(), bundle);
	}

	@Override
	protected void setupActionbar() {
		mHostActivity.setupActionBar(FavoriteRecipeDetailFragment.class.getSimpleName());
	}
}
