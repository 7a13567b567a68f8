/*
 * Connects a fragment to SponsoredCategoryRecipesListLoader through the LoaderManager callbacks.
 * onCreateLoader builds the loader only for its own id and keeps the args. onLoadFinished forwards
 * a result only when the cursor is non-null. onLoaderReset always tells the host, with a null
 * cursor and the reset flag. The host is reached through LoaderHost, which these calls use without
 * a null check.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.SponsoredCategoryRecipesListLoader;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

public class SponsoredCategoryRecipeListLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = SponsoredCategoryRecipeListLoaderCallback.class.getSimpleName();
		
	protected Bundle mRecipeSelectionCriteriaArgs = null;
	protected BaseFragment mFragmentHost = null;
	protected LoaderHost mLoaderHost = null;

	protected int mLoaderId = -1;
		
	public SponsoredCategoryRecipeListLoaderCallback(BaseFragment loaderHostContext, int loaderId){
		super();
		mLoaderId = loaderId;
		setHostContext(loaderHostContext);
	}

	public void setHostContext(BaseFragment hostContext){
		// The fragment becomes the result receiver only if it implements LoaderHost. It is kept as
		// the source of the loader's context in every case.
		if (hostContext instanceof LoaderHost) {
			mLoaderHost = (LoaderHost)hostContext;
		}
		mFragmentHost = hostContext;
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		SponsoredCategoryRecipesListLoader loader = null;
		// Other ids get null, so each instance answers only for the id it was constructed with.
		if (loaderId == mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			mRecipeSelectionCriteriaArgs = args;
			loader = new SponsoredCategoryRecipesListLoader(mFragmentHost.getActivity(), mRecipeSelectionCriteriaArgs);
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> listLoader, Cursor recipesCursor) {
		// getCount() is evaluated only for a non-null cursor, so a failed query logs "null" rather
		// than throwing here.
		CustomLog.d(TAG, "onLoadFinished() called! recipeCursor is/has " + (recipesCursor == null ? "null" : recipesCursor.getCount()));
		// A null result, such as one from a failed DAO query, is dropped, and the host keeps
		// whatever it showed before. A reset, by contrast, always sends null.
		if (recipesCursor != null) {
			mLoaderHost.showSponsoredCategoryRecipeList(recipesCursor, false, mRecipeSelectionCriteriaArgs);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");
		// The args are cleared before the reset call, so the host gets null criteria along with
		// the null cursor.
		mRecipeSelectionCriteriaArgs = null;
		mLoaderHost.showSponsoredCategoryRecipeList(null, true, null);
	}

	public interface LoaderHost {
		public void showSponsoredCategoryRecipeList(Cursor recipesCursor, boolean isReset, Bundle mRecipeSelectionCriteriaArgs);
	}
}
