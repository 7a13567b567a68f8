/*
 * Connects a fragment to SearchRecipesCursorLoader through the LoaderManager callbacks.
 * setHostContext insists that the fragment implements LoaderHost, so every later callback can call
 * it. onCreateLoader keeps the search args and builds the loader only for its own id. When a load
 * finishes with at least one row, the search view is closed before the list is shown. A reset
 * clears the args and sends a null cursor.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.SearchRecipesCursorLoader;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

public class SearchRecipeListCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = SearchRecipeListCursorLoaderCallback.class.getSimpleName();
	
	protected Bundle mRecipeSelectionCriteriaArgs = null;
	protected BaseFragment mFragmentHost = null;
	protected LoaderHost mLoaderHost = null;

	protected int mLoaderId = -1;
		
	public SearchRecipeListCursorLoaderCallback(BaseFragment loaderHostContext, int loaderId){
		super();
		mLoaderId = loaderId;
		setHostContext(loaderHostContext);
	}

	public void setHostContext(BaseFragment loaderHostContext){
		if (loaderHostContext instanceof LoaderHost) {
			mLoaderHost = (LoaderHost)loaderHostContext;
		} else {
			// Because the constructor calls this method, a fragment without LoaderHost fails as
			// soon as the callback is built, not at the first result.
			throw new ClassCastException(loaderHostContext.toString() + " must implement " + LoaderHost.class.getSimpleName());
		}
		mFragmentHost = loaderHostContext;
	}
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		SearchRecipesCursorLoader loader = null;
		if (loaderId == mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			mRecipeSelectionCriteriaArgs = args;
			loader = new SearchRecipesCursorLoader(mFragmentHost.getActivity(), mRecipeSelectionCriteriaArgs);
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> listLoader, Cursor recipesCursor) {
		CustomLog.d(TAG, "onLoadFinished() called!");
		// The search view is closed only on a non-empty match. With zero rows or a null cursor it
		// stays open, but showRecipeList is still called with that cursor.
		if (recipesCursor != null && recipesCursor.getCount() > 0){
			this.mLoaderHost.closeSearchView();
		}
		mLoaderHost.showRecipeList(recipesCursor, false, mRecipeSelectionCriteriaArgs);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");
		// The args are cleared before the host is told, and the call passes null criteria together
		// with the reset flag.
		mRecipeSelectionCriteriaArgs = null;
		mLoaderHost.showRecipeList(null, true, null);
	}

	public interface LoaderHost {
		public void showRecipeList(Cursor recipesCursor, boolean isReset, Bundle mRecipeSelectionCriteriaArgs);
		public void closeSearchView();
	}
}
