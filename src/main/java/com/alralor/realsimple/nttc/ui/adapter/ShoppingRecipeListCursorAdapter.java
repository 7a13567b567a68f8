/*
 * Lists the recipes on the shopping list, building on RecipeListCursorAdapter. It labels a row
 * with the "new" status when the isNew column is "1", and appends an ad placeholder row when the
 * footer flag is set. Each recipe row's delete region calls deleteItem while mDeleteRecipeMode is
 * on. deleteItem marks the recipe as deleted in the database, reloads the list through a loader,
 * swaps in the new cursor and then tells the owning fragment.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.loader.ShoppingRecipeListCursorLoader;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.ui.fragment.ShoppingRecipeListFragment;

public class ShoppingRecipeListCursorAdapter extends RecipeListCursorAdapter {
	protected final String TAG = ShoppingRecipeListCursorAdapter.class.getCanonicalName();
	protected ShoppingRecipeListFragment mContainerFragment = null;
	
    public ShoppingRecipeListCursorAdapter(Context context, Cursor c, boolean autoRequery, ShoppingRecipeListFragment containerFragment) {
        super(context, c, autoRequery, false, true);
        mContainerFragment = containerFragment;
    }
	
    @Override
	protected String getRecipeStatuses(Context context, Cursor currentCursor) {
		// The isNew column holds "1" for new recipes; any other value gives an empty status.
		boolean isNew = currentCursor.getString(currentCursor.getColumnIndex("isNew")).equals("1");
		String retVal = "";
		if (isNew) {
			retVal = context.getResources().getString(R.string.status_new);
		}
		return retVal;
	}
	
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View view = super.getView(position, convertView, parent);
		SupportedViewType viewType = getSupportedViewType(position);
		
		switch(viewType) {
		case RECIPE:
			View deleteRegion = view.findViewById(R.id.shopping_favorite_delete_region);
			// A new listener is attached on every getView call, so a recycled row always deletes
			// the position it currently shows.
			deleteRegion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
			        // The mode is checked at click time, not when the row is bound.
			        if (mDeleteRecipeMode) {
			        	deleteItem(position);
			        }
				}
			});
			break;
		default:
			break;	
		}
    	return view;
    }
	
	@Override
	protected void changeCursorWithAdPlaceHolderMerged(Cursor listCursor) {
		if (mFooterShowAdPlaceHolder) {
            // Setup ad place holder cursor
            int adHeight = mContext.getResources().getInteger(R.integer.quad_ad_height_in_dp) + mContext.getResources().getInteger(R.integer.quad_ad_margin_in_dp);
            MatrixCursor adPlaceHolderCursor = mRecipeDao.cursorForAdPlaceHolder(adHeight, "_" + R.string.quad_ad_header);
            // The placeholder cursor comes second, so the ad row appears after every recipe row.
            MergeCursor combinedCursor = new MergeCursor(new Cursor[]{listCursor, adPlaceHolderCursor});
            changeCursor(combinedCursor);
       } else {
          	changeCursor(listCursor);
       }
	}
	
    public void deleteItem(int position) {
    	// Positions outside the current rows are ignored.
    	if (position >= 0 && position < this.getCount()) {
    		// Get recipe id from cursor for deleted recipe
	    	Cursor cursor = (Cursor)getItem(position);
			RSRecipe recipe = new RSRecipe();
			recipe.setId(cursor.getString(cursor.getColumnIndex("_id")));
	
			// Mark recipe as deleted in db
			DatabaseHelper.getInstance().getProfileRecipeDao().markDeletedFromShoppingList(recipe);
			ShoppingRecipeListCursorLoader loader = new ShoppingRecipeListCursorLoader(mApplication.getApplicationContext(), null);
			// loadInBackground is called directly, so the reload query runs on the calling thread
			// before setData.
			Cursor newcursor = loader.loadInBackground();
	
			// Now reload recipe list
			this.setData(newcursor);
			this.notifyDataSetChanged();
			if (mContainerFragment != null) {
				// The fragment is notified only after the new cursor is in place.
				mContainerFragment.onDeleteComplete();
			}
    	}
    }
}
