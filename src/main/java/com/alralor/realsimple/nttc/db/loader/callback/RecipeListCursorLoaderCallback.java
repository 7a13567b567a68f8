/*
 * Connects a fragment to RecipesCursorLoader through the LoaderManager callbacks. The args Bundle
 * passed to onCreateLoader becomes the loader's selection criteria and is also kept here.
 * onLoadFinished can then return the criteria together with the cursor they produced. On reset the
 * criteria are dropped and the host gets a null cursor with the reset flag. Results go to the
 * fragment as a LoaderHost.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.RecipesCursorLoader;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

public class RecipeListCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = RecipeListCursorLoaderCallback.class.getSimpleName();
		
	protected Bundle mRecipeSelectionCriteriaArgs = null;
	protected BaseFragment mFragmentHost = null;
	protected LoaderHost mLoaderHost = null;

	protected int mLoaderId = -1;
		
	public RecipeListCursorLoaderCallback(BaseFragment loaderHostContext, int loaderId){
		super();
		this.mLoaderId = loaderId;
		setHostContext(loaderHostContext);
	}

	/**
	 * Stores the fragment as the source of the loader's context and, only if it implements
	 * LoaderHost, as the result receiver. Otherwise the previous receiver stays.
	 */
	public void setHostContext(BaseFragment loaderHostContext){
		if (loaderHostContext instanceof LoaderHost) {
			this.mLoaderHost = (LoaderHost)loaderHostContext;			
		} 
		this.mFragmentHost = loaderHostContext;
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Loader<Cursor> loader = null;
		// Requests for other ids return null; only the id given at construction creates a loader.
		if (loaderId == this.mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			
			// The same Bundle is kept and handed to the loader, so the criteria reported with the
			// result match the query run.
			this.mRecipeSelectionCriteriaArgs = args;
			loader = new RecipesCursorLoader(this.mFragmentHost.getActivity(), this.mRecipeSelectionCriteriaArgs);
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> listLoader, Cursor recipesCursor) {
		CustomLog.d(TAG, "onLoadFinished() called!");

		// The cursor goes to the host as delivered, even when the DAO query failed and it is null;
		// false marks a fresh result.
		this.mLoaderHost.showRecipeList(recipesCursor, false, this.mRecipeSelectionCriteriaArgs);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");

		this.mRecipeSelectionCriteriaArgs = null;

		// Both the cursor and the criteria are sent as null, with true marking the reset.
		this.mLoaderHost.showRecipeList(null, true, null);
	}

	public interface LoaderHost {
		public void showRecipeList(Cursor recipesCursor, boolean isReset, Bundle mRecipeSelectionCriteriaArgs);
	}
}
