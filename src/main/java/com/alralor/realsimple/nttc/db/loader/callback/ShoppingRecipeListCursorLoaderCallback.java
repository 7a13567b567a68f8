/*
 * Connects a fragment to ShoppingRecipeListCursorLoader through the LoaderManager callbacks.
 * onCreateLoader builds the loader only for the id fixed at construction and keeps the args
 * Bundle, even though that loader ignores it. onLoadFinished reports the shopping recipe cursor
 * with the kept args. onLoaderReset clears them and sends a null cursor with the reset flag. Both
 * report calls use mLoaderHost without a check, so the fragment is expected to implement
 * LoaderHost.
 */
package com.alralor.realsimple.nttc.db.loader.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alralor.realsimple.nttc.db.loader.ShoppingRecipeListCursorLoader;
import com.alralor.realsimple.nttc.ui.fragment.BaseFragment;
import com.alralor.realsimple.nttc.util.CustomLog;

public class ShoppingRecipeListCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = ShoppingRecipeListCursorLoaderCallback.class.getSimpleName();
		
	protected Bundle mRecipeSelectionCriteriaArgs = null;
	protected BaseFragment mFragmentHost = null;
	protected LoaderHost mLoaderHost = null;

	protected int mLoaderId = -1;
		
	public ShoppingRecipeListCursorLoaderCallback(BaseFragment loaderHostContext, int loaderId){
		super();
		mLoaderId = loaderId;
		setHostContext(loaderHostContext);
	}

	public void setHostContext(BaseFragment hostContext){
		// The fragment becomes the result receiver only if it implements LoaderHost. It is kept as
		// the loader's context source in every case.
		if (hostContext instanceof LoaderHost) {
			mLoaderHost = (LoaderHost)hostContext;
		}
		mFragmentHost = hostContext;
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		ShoppingRecipeListCursorLoader loader = null;
		// For any other id this returns null, so the LoaderManager gets no loader from this
		// instance.
		if (loaderId == mLoaderId) {
			CustomLog.d(TAG, "onCreateLoader() called for loaderId=" + loaderId);
			mRecipeSelectionCriteriaArgs = args;
			loader = new ShoppingRecipeListCursorLoader(mFragmentHost.getActivity(), mRecipeSelectionCriteriaArgs);
		} 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> listLoader, Cursor shoppingRecipesCursor) {
		CustomLog.d(TAG, "onLoadFinished() called!");
		// The cursor may be null when the DAO query threw. It is passed on unchanged, with false
		// marking a fresh result.
		mLoaderHost.showShoppingRecipeList(shoppingRecipesCursor, false, mRecipeSelectionCriteriaArgs);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CustomLog.d(TAG, "onLoadReset() called!");
		// The args are cleared first, and the host receives null for both the cursor and the
		// criteria, with true marking the reset.
		mRecipeSelectionCriteriaArgs = null;
		mLoaderHost.showShoppingRecipeList(null, true, null);
	}

	public interface LoaderHost {
		public void showShoppingRecipeList(Cursor shoppingRecipesCursor, boolean isReset, Bundle mRecipeSelectionCriteriaArgs);
	}
	
}
