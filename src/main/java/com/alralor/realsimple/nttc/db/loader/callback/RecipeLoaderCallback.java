/*
 * Connects a fragment to RecipeLoader, which yields a single RSRecipe. onCreateLoader builds the
 * loader only for the id fixed at construction. The finish and reset callbacks forward the recipe,
 * or null on reset, to the fragment. Unlike the list callbacks, the receiving
 * LoaderCallbackDelegate is optional: both callbacks check it for null and drop the result when
 * the fragment does not implement it.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.RecipeLoader;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

public class RecipeLoaderCallback implements LoaderManager.LoaderCallbacks<RSRecipe> {

	public static final String TAG = RecipeLoaderCallback.class.getSimpleName();
	
	protected BaseFragment mCallerContext = null;
	
	protected int mLoaderId = -1;
	
	protected LoaderCallbackDelegate mLoaderCallbackDelegate = null;

	public RecipeLoaderCallback(BaseFragment callerContext, int loaderId){
		super();
		mLoaderId = loaderId;
		setContext(callerContext);
	}

	public void setContext(BaseFragment callerContext){
		// The fragment becomes the delegate only if it implements LoaderCallbackDelegate. It is
		// kept as the caller context in every case, because onCreateLoader needs its activity.
		if (callerContext instanceof LoaderCallbackDelegate) {
			mLoaderCallbackDelegate = (LoaderCallbackDelegate)callerContext;			
		}
		mCallerContext = callerContext;
	}

	@Override
	public Loader<RSRecipe> onCreateLoader(int loaderId, Bundle args) {
		Loader<RSRecipe> loader = null;
		if (loaderId == mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			
			// Null args are only logged; the loader is still created and receives the null Bundle.
			if (args == null) {
				CustomLog.w(TAG, "onCreateLoader() called but args are null");
			}
			loader = new RecipeLoader(mCallerContext.getActivity(), args);
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RSRecipe> loader, RSRecipe recipe) {
		CustomLog.d(TAG, "onLoadFinished() called!");

		// Without a delegate, the loaded recipe is dropped silently.
		if (mLoaderCallbackDelegate != null) {
			mLoaderCallbackDelegate.showRecipe(recipe);
		}
	}

	@Override
	public void onLoaderReset(Loader<RSRecipe> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");

		if (mLoaderCallbackDelegate != null) {
			// Reset is reported as a null recipe, which is the same call as a finished load with
			// no recipe.
			mLoaderCallbackDelegate.showRecipe(null);
		}
	}

	public interface LoaderCallbackDelegate {
		public void showRecipe(RSRecipe recipe);
	}
}
