/*
 * Connects a fragment to FavoriteRecipesListLoader through the LoaderManager callbacks.
 * onCreateLoader builds the loader only for the id fixed at construction and keeps the args
 * Bundle. onLoadFinished hands the loaded list and those args to the host. onLoaderReset clears
 * the args and calls the host with a null list and the reset flag set. Both later callbacks call
 * mLoaderHost without a check, so the fragment given here is expected to implement LoaderHost.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.FavoriteRecipesListLoader;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.List;

public class FavoriteRecipeListLoaderCallback implements LoaderManager.LoaderCallbacks<List<RecipeDataFromCursor>> {

	public static final String TAG = FavoriteRecipeListLoaderCallback.class.getSimpleName();
		
	protected Bundle mRecipeSelectionCriteriaArgs = null;
	protected BaseFragment mFragmentHost = null;
	protected LoaderHost mLoaderHost = null;

	protected int mLoaderId = -1;
		
	public FavoriteRecipeListLoaderCallback(BaseFragment loaderHostContext, int loaderId){
		super();
		mLoaderId = loaderId;
		setHostContext(loaderHostContext);
	}

	/**
	 * Keeps the fragment for building loaders and, when it implements LoaderHost, keeps the same
	 * object as the receiver of results. A fragment that does not implement LoaderHost leaves any
	 * earlier mLoaderHost in place.
	 */
	public void setHostContext(BaseFragment hostContext){
		if (hostContext instanceof LoaderHost) {
			mLoaderHost = (LoaderHost)hostContext;
		}
		mFragmentHost = hostContext;
	}

	
	@Override
	public Loader<List<RecipeDataFromCursor>> onCreateLoader(int loaderId, Bundle args) {
		Loader<List<RecipeDataFromCursor>> loader = null;
		// Any other id yields null, so one instance serves only its own loader id.
		if (loaderId == mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			this.mRecipeSelectionCriteriaArgs = args;
			// Needs the fragment to be attached, since getActivity() supplies the context the
			// loader is built with.
			loader = new FavoriteRecipesListLoader(this.mFragmentHost.getActivity());
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<RecipeDataFromCursor>> listLoader, List<RecipeDataFromCursor> favoriteRecipesList) {
		CustomLog.d(TAG, "onLoadFinished() called!");
		this.mLoaderHost.showFavoriteRecipeList(favoriteRecipesList, false, this.mRecipeSelectionCriteriaArgs);
	}

	@Override
	public void onLoaderReset(Loader<List<RecipeDataFromCursor>> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");
		// The args are cleared before the call, so the host always receives null criteria on
		// reset.
		this.mRecipeSelectionCriteriaArgs = null;
		this.mLoaderHost.showFavoriteRecipeList(null, true, this.mRecipeSelectionCriteriaArgs);
	}

	public interface LoaderHost {
		public void showFavoriteRecipeList(List<RecipeDataFromCursor> favoriteRecipes, boolean isReset, Bundle mRecipeSelectionCriteriaArgs);
	}
}
