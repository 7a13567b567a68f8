/*
 * Shows a recipe step by step: a pager of steps with a custom indicator, an ingredients panel and
 * a notes panel, all reached through a RecipeViewHolder that caches the inflated views. The host
 * activity must implement HostActivityCallbacks; it is captured in onAttach, given this fragment
 * once the view exists, and told of saved note text. Recipe content arrives through setData, which
 * binds the cached views and pager adapter and sends a tracking event. Click handlers are wired on
 * each resume, back presses close open panels before popping the child back stack, and panel
 * visibility plus pager position survive state saves.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeNoteDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeVideo;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.model.dto.StepViewHolder;
import com.alralor.realsimple.nttc.ui.adapter.RecipeIngredientsAdapter;
import com.alralor.realsimple.nttc.ui.adapter.RecipeStepsPagerAdapter;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class RecipeDetailStepsFragment extends BaseFragment {
	protected static final String TAG = RecipeDetailStepsFragment.class.getSimpleName();

	/**
	 * Bundle keys for saved state, each prefixed with the simple class name, e.g.
	 * "RecipeDetailStepsFragment.ingredientsViewVisible".
	 */
	public static final String INGREDIENTS_VIEW_SELECTED_PARAM_NAME = TAG + ".ingredientsViewVisible";
	public static final String NOTES_VIEW_SELECTED_PARAM_NAME = TAG + ".notesViewVisible";
	public static final String STEPS_PAGER_CURRENT_INDEX = TAG + ".stepsPagerIndex";

	protected RecipeStepsPagerAdapter mRecipeStepsPagerAdapter = null;
	/**
	 * Set in onAttach and cleared in onDetach, so calls through it are only valid between those
	 * two callbacks.
	 */
	protected HostActivityCallbacks mHostActivity;

	protected RSRecipe mRecipe;
	protected RecipeViewHolder mRecipeViewHolder;
	protected RecipeIngredientsAdapter mRecipeIngredientsAdapter;

	/**
	 * Passed to every tracking call; set only by setData.
	 */
	protected boolean mIsFromFavoriteList = false;
	protected RecipeDao mRecipeDao = null;
	protected RecipeNoteDao mRecipeNoteDao = null;

	/**
	 * Contract the host activity must implement; onAttach throws ClassCastException for any
	 * activity that does not.
	 */
	public interface HostActivityCallbacks {
		void configureFragment(RecipeDetailStepsFragment fragment);

		void updateNotes(String notes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The note DAO is used by the notes Done button to persist the typed text.
		mRecipeDao = DatabaseHelper.getInstance().getRecipeDao();
		mRecipeNoteDao = DatabaseHelper.getInstance().getRecipeNoteDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the returned root is attached by the fragment manager.
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recipe_detail_step_view, container, false);

		mRecipeViewHolder = new RecipeViewHolder();
		// Every later method reads its views through this holder, so it must be filled before
		// setupStepViewPager and before listeners are installed.
		RecipeViewHolder.cacheViewFromRecipeDetailStepView(root, mRecipeViewHolder);

		// The unlock button is hidden, disabled and stripped of its listener, so it cannot act in
		// this view.
		mRecipeViewHolder.unlockAllRecipesBtn.setVisibility(View.GONE);
		mRecipeViewHolder.unlockAllRecipesBtn.setEnabled(false);
		mRecipeViewHolder.unlockAllRecipesBtn.setOnClickListener(null);

		// Starts empty; updateView fills it once setData supplies a recipe.
		mRecipeIngredientsAdapter = new RecipeIngredientsAdapter(getActivity(), 0);
		mRecipeViewHolder.ingredientsListView.setAdapter(mRecipeIngredientsAdapter);

		setupStepViewPager();

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after the holder and adapters exist, so any binding the host does here through
		// setData finds them initialized.
		mHostActivity.configureFragment(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof HostActivityCallbacks) {
			mHostActivity = (HostActivityCallbacks) activity;
		} else {
			throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// called after onActivityCreated
	@Override
	public void onResume() {
		super.onResume();
		// setOnClickListener replaces any earlier listener, so repeated resumes do not stack
		// handlers.
		addEventListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		removeEventListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the step page holders and removes the page views from the pager.
		cleanupRecipeStepsViewPager();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each value is written only when its view exists; restoring treats a missing key as false
		// or 0.
		if (mRecipeViewHolder != null) {
			if (mRecipeViewHolder.recipeDetailIngredientsContainerView != null) {
				outState.putBoolean(INGREDIENTS_VIEW_SELECTED_PARAM_NAME, mRecipeViewHolder.recipeDetailIngredientsContainerView.getVisibility() == View.VISIBLE);
			}

			if (mRecipeViewHolder.recipeDetailDisplayNoteView != null) {
				outState.putBoolean(NOTES_VIEW_SELECTED_PARAM_NAME, mRecipeViewHolder.recipeDetailDisplayNoteView.getVisibility() == View.VISIBLE);
			}

			if (mRecipeViewHolder.stepsPager != null) {
				outState.putInt(STEPS_PAGER_CURRENT_INDEX, mRecipeViewHolder.stepsPager.getCurrentItem());
			}
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after the views exist, so panels and pager position can be applied directly.
		restoreViewFromSavedState(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected void restoreViewFromSavedState(Bundle savedInstanceState) {
		// Null on a first creation, leaving the default layout.
		if (savedInstanceState != null) {
			boolean visible = savedInstanceState.getBoolean(INGREDIENTS_VIEW_SELECTED_PARAM_NAME, false);
			if (visible) {
				RecipeViewHolder.showIngredientsView(getActivity(), mRecipeViewHolder, true);
			}

			visible = savedInstanceState.getBoolean(NOTES_VIEW_SELECTED_PARAM_NAME, false);
			if (visible) {
				RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, true);
			}

			final int restoredPagerIndex = savedInstanceState.getInt(STEPS_PAGER_CURRENT_INDEX, 0);
			// Index 0 is the pager's starting page, so only positive indices are applied; a saved
			// 3 scrolls with animation to the fourth step.
			if (restoredPagerIndex > 0) {
				mRecipeViewHolder.stepsPager.setCurrentItem(restoredPagerIndex, true);
			}
		}
	}

	protected void cleanupRecipeStepsViewPager() {
		final ViewPager stepsPager = mRecipeViewHolder.stepsPager;

		final int count = stepsPager.getChildCount();

		// Walks backwards so removeViewAt does not shift the indices still to visit; with 3
		// children it removes 2, then 1, then 0.
		for (int idx = count - 1; idx >= 0; idx--) {
			// release each page's step holder, then remove the page view
			StepViewHolder stepViewHolder = (StepViewHolder) stepsPager.getChildAt(idx).getTag(R.id.step_view_row);
			if (stepViewHolder != null) {
				stepViewHolder.cleanup();
			}
			stepsPager.removeViewAt(idx);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The fragment keeps no reference to the activity once detached.
		mHostActivity = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPagerResumeFragment() {
		CustomLog.d(TAG, "onPagerResumeFragment()");
		// Sends the same step-by-step tracking event that setData sends.
		trackRecipeDetailView();
	}

	@Override
	protected String getRunTimeClassName() {
		return TAG;
	}

	/**
	 * Requires onCreateView to have run, since updateView writes into the holder and both
	 * adapters.
	 */
	public void setData(RSRecipe recipe, boolean isFromFavoriteList) {
		mRecipe = recipe;
		mIsFromFavoriteList = isFromFavoriteList;
		updateView();
		trackRecipeDetailView();
	}

	protected void trackRecipeDetailView() {
		// Reports the current recipe and favorites flag; mRecipe is null if setData has not been
		// called.
		TrackingHelper.trackRecipeStepByStep(getActivity(), mRecipe, mIsFromFavoriteList);
	}

	protected void addEventListeners() {
		mRecipeViewHolder.videoButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video button only shows a toast.
				Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_SHORT).show();
			}
		});

		// Buttons are looked up inside the cached main and notes views each time listeners are
		// installed.
		final Button showIngredientsButton = (Button) mRecipeViewHolder.recipeDetailMainView.findViewById(R.id.recipe_ingredients_btn);
		showIngredientsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackRecipeDetailSectionEvent("recipe ingredient");
				RecipeViewHolder.showIngredientsView(getActivity(), mRecipeViewHolder, true);
			}
		});

		final Button showNotesButton = (Button) mRecipeViewHolder.recipeDetailMainView.findViewById(R.id.note_btn);
		showNotesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show note details
				if (!needToSignIn(true)) {
					trackRecipeDetailSectionEvent("recipe notes");
					RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, true);
				}
			}
		});

		final Button btnNoteCancel = (Button) mRecipeViewHolder.recipeDetailDisplayNoteView.findViewById(R.id.btn_note_cancel);
		final Button btnNoteDone = (Button) mRecipeViewHolder.recipeDetailDisplayNoteView.findViewById(R.id.btn_note_done);

		btnNoteCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the notes panel without saving the typed text.
				RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
			}
		});

		btnNoteDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the input as typed, empty text included, passes the same string to the
				// host, then closes the panel.
				EditText editText = (EditText) mRecipeViewHolder.recipeDetailDisplayNoteView.findViewById(R.id.note_detail_input);
				String note = editText.getText().toString();
				mRecipeNoteDao.saveNote(mRecipe, note);
				mHostActivity.updateNotes(note);
				RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
			}
		});

		mRecipeViewHolder.closeStepByStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives this fragment's own back handling the first chance (closing a panel or
				// popping the child stack); only when nothing handled it does the activity finish.
				final boolean handled = onBackPressed();

				if (!handled) {
					getActivity().finish();
				}
			}
		});

		// Forwards all three pager callbacks so the custom indicator tracks swipes and selections.
		mRecipeViewHolder.stepsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);

				// update our custom page indicator
				mRecipeViewHolder.stepsPagerIndicator.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);

				// update our custom page indicator
				mRecipeViewHolder.stepsPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				// update our custom page indicator
				mRecipeViewHolder.stepsPagerIndicator.onPageSelected(position);
			}
		});
	}

	protected void removeEventListeners() {

	}

	protected void updateView() {
		// Nothing is bound while no recipe has been set.
		if (mRecipe != null) {
			RecipeViewHolder.bindCachedRecipeHeader(mRecipeViewHolder, mRecipe);

			RSRecipeVideo recipeVideo = mRecipe.getVideo();
			// Defaults to empty so a missing video and a blank title both reach isEmpty and hide
			// the button; nothing here makes it visible again.
			String videoTitle = "";
			if (recipeVideo != null) {
				videoTitle = recipeVideo.getTitle();
			}

			if (TextUtils.isEmpty(videoTitle)) {
				mRecipeViewHolder.videoButtonContainer.setVisibility(View.GONE);
			}

			mRecipeIngredientsAdapter.setData(mRecipe.getIngredientsAsList());
			mRecipeIngredientsAdapter.notifyDataSetChanged();

			mRecipeStepsPagerAdapter.setRecipeSteps(mRecipe.getStepsAsList());
			// A limit equal to the step count keeps every page alive, e.g. 6 steps retain all 6
			// pages, so cleanupRecipeStepsViewPager sees each page as a child.
			mRecipeViewHolder.stepsPager.setOffscreenPageLimit(mRecipe.getSteps().size());
			// The indicator is bound after the adapter holds the new steps.
			mRecipeViewHolder.stepsPagerIndicator.setViewPager(mRecipeViewHolder.stepsPager);
			mRecipeStepsPagerAdapter.notifyDataSetChanged();
		}
	}

	protected void setupStepViewPager() {
		final ViewPager stepsPager = mRecipeViewHolder.stepsPager;
		final Context context = stepsPager.getContext();

		// recipe step pager height is 70% of the screen height
		ViewGroup.LayoutParams layoutParams = stepsPager.getLayoutParams();
		// The int cast truncates; a 1920-pixel-high display gives 1344.
		int px = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
		layoutParams.height = px;


		// The adapter also receives the indicator view.
		mRecipeStepsPagerAdapter = new RecipeStepsPagerAdapter(context, mRecipeViewHolder.stepsPagerIndicator);
		stepsPager.setAdapter(mRecipeStepsPagerAdapter);
	}

	@Override
	public boolean onBackPressed() {
		CustomLog.d(TAG, "onBackPressed()");

		boolean handled = false;

		final FragmentManager fragmentManager = getChildFragmentManager();
		// The current child fragment gets the first chance; the cast expects it to be a
		// BaseFragment.
		final BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);

		if (currentFragment != null) {
			handled = currentFragment.onBackPressed();
		}

		CustomLog.d(TAG, "onBackPressed() handled = " + handled);

		if (!handled) {
			// close the ingredients view first, otherwise the notes view
			if (mRecipeViewHolder.recipeDetailIngredientsContainerView.getVisibility() == View.VISIBLE) {
				RecipeViewHolder.showIngredientsView(getActivity(), mRecipeViewHolder, false);
				CustomLog.d(TAG, "ingredients view closed");
				handled = true;
			} else if (mRecipeViewHolder.recipeDetailDisplayNoteView.getVisibility() == View.VISIBLE) {
				RecipeViewHolder.showDisplayNoteView(getActivity(), mRecipeViewHolder, mRecipe, false);
				CustomLog.d(TAG, "notes view closed");
				handled = true;
			}
		}

		if (!handled) {
			// only pop while more than one entry is on the back stack
			if (fragmentManager.getBackStackEntryCount() > 1) {
				try {
					// popBackStackImmediate reports whether an entry was popped; an exception is
					// logged and leaves handled false.
					handled = fragmentManager.popBackStackImmediate();
				} catch (Exception exception) {
					CustomLog.e(TAG, "Could not pop back stack: " + exception.getMessage());
				}
			}

			CustomLog.d(TAG, "onBackPressed() fragmentPopped = " + handled);
		}

		// A false result lets the close button finish the activity.
		return handled;
	}

	protected void trackRecipeDetailSectionEvent(String sectionType) {
		// Reports the section name together with the favorites flag.
		final String sectionNameEvent = sectionType;
		final boolean isFromFavoriteList = mIsFromFavoriteList;
		TrackingHelper.trackRecipeDetailSectionsEvent(isFromFavoriteList, sectionNameEvent);
	}
}
