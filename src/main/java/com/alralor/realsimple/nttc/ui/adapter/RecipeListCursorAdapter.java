/*
 * Binds a recipe cursor to list rows and may append one ad placeholder row at the end. setData
 * reads the free-recipe count, the sign-in state and the number of leading sponsored rows into
 * fields. It then swaps in the cursor, merged with a placeholder cursor when there are enough
 * rows. getSupportedViewType reads the "RowMainType" column to tell placeholder rows from recipe
 * rows, and marks the first locked row. newView and bindView pick the layout and binding by that
 * type. bindRecipeView uses the same free-plus-sponsored boundary to draw lock overlays, so
 * setData must run before rows are bound.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;
import com.alralor.realsimple.nttc.model.dto.PlaceHolder;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DisplayUtil;

public class RecipeListCursorAdapter extends CursorAdapter {
	
	/**
	 * Each constant's ordinal is used as the item view type, so the list keeps a separate pool of
	 * recycled views for each of the four kinds.
	 */
	public enum SupportedViewType {		
		RECIPE, RECIPE_WITH_UNLOCK_MESSAGE, EMPTY_AD_PLACEHOLDER, UNKNOWN		
	}
	
	protected final String TAG = RecipeListCursorAdapter.class.getCanonicalName();
	/**
	 * Number of recipes unlocked without signing in. It is set by setData, which falls back to 2
	 * when reading the store settings throws.
	 */
	protected int sFreeRecipes  = 0;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected RealSimpleNttcApplication mApplication = null;
	protected boolean isNetworkAvailable = false;
	protected boolean isLoggedIn = false;
	protected boolean mDeleteRecipeMode = false;
	protected RecipeDao mRecipeDao = null;	
	/**
	 * Set to true only when the placeholder row is merged in. When false, bindAdPlaceHolderView
	 * gives the placeholder row zero height.
	 */
	protected boolean mFooterShowAdPlaceHolder = false;
	protected boolean mRecipeSponsorCategoryFlag = false;
	protected boolean mFlagToProtectRepetation = false;
	/**
	 * Count of consecutive sponsored rows at the start of the cursor. It is added to sFreeRecipes
	 * to find the first locked position.
	 */
	protected int mSponsoredRecipeCount = 0;
	protected boolean mShoppingListFlag = false;
	
	
	protected RecipeSponsorDao   mRecipeSponsorDao = null;	
	protected RSStoreSetting mStoreSettings = null;
	
	public RecipeListCursorAdapter(Context context, Cursor c, boolean autoRequery, boolean recipeSponsorCategoryFlag, boolean shoppinglistFlag) {
		super(context, c, autoRequery);
		mFlagToProtectRepetation = false;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mApplication = RealSimpleNttcApplication.getInstance();
		mRecipeDao = mApplication.getDatabaseHelper().getRecipeDao();
		mRecipeSponsorDao = mApplication.getDatabaseHelper().getRecipeSponsorDao();
		mRecipeSponsorCategoryFlag = recipeSponsorCategoryFlag;
		mShoppingListFlag = shoppinglistFlag;
	}		
	
	@Override
	public int getViewTypeCount() {
		return SupportedViewType.values().length;		
	}
	
	/**
	 * return integer which represents the supported view type
	 */
	@Override
	public int getItemViewType(int position) {
		// Adding an enum constant raises getViewTypeCount too, so the two methods stay consistent.
		return getSupportedViewType(position).ordinal();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public long getItemId(int position) {
		long itemId = 0L;
		
		// Positions past the adapter's count get id 0. Otherwise the "_id" string loses its first
		// character and the rest is parsed, so "r42" gives 42. A non-numeric remainder throws
		// NumberFormatException.
		if(position < super.getCount()) {
			Cursor cursor = (Cursor) super.getItem(position);
			itemId = new Long(cursor.getString(cursor.getColumnIndex("_id")).substring(1));
		}
		
		return itemId;
	}
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		if (cursor == null) {
			CustomLog.e(TAG, "newView() cursor is null");
		} else {			
			// An unpositioned cursor is moved to row 0 so that getPosition returns a valid index
			// for the type lookup.
			if (cursor.isBeforeFirst() || cursor.isAfterLast())
				cursor.moveToPosition(0);

			SupportedViewType viewType = getSupportedViewType(cursor.getPosition());
			
			// Placeholder rows get the ad layout tagged with a PlaceHolder; all others get the
			// recipe layout tagged with a RecipeViewHolder. bindView tells them apart by that tag.
			v = viewType == SupportedViewType.EMPTY_AD_PLACEHOLDER ? 
				getPlaceHolderView(cursor.getPosition(), null, parent) : 
				newRecipeView(context, cursor, parent);
		}

		return v;
	}
	
	public View newRecipeView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.recipe_list_row, parent, false);
		RecipeViewHolder holder = new RecipeViewHolder();		
		RecipeViewHolder.cacheViewFromRecipeListRow(v, holder);
		v.setTag(holder);
		return v;				
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
			
		Object viewObject = view.getTag();
		
		if(viewObject instanceof PlaceHolder) {
			bindAdPlaceHolderView(view, cursor);
				
		} else {						
			// Retrieve the cached view holder and bind the row by its view type
			RecipeViewHolder returnViewHolder = (RecipeViewHolder) view.getTag();
			if (returnViewHolder == null) {
				CustomLog.e(TAG, "BindView: No recipeViewHolder found");
			} else {				
				// Unlock-message rows reuse the recipe layout and only switch which header is
				// shown.
				SupportedViewType viewType = getSupportedViewType(cursor.getPosition());			
				if (viewType == SupportedViewType.RECIPE_WITH_UNLOCK_MESSAGE) 
					bindRecipeViewWithUnlockMessage(context, cursor, returnViewHolder);
				else
					bindRecipeView(context, cursor, returnViewHolder);																		
			}
		}
	}
	
	/**
	 * Reads the free recipe count, login state and sponsored recipe count, then swaps in the new cursor.
	 * @param cursor
	 */
	
	public void setData(Cursor cursor) {
		CustomLog.d(TAG, "setData() called");
		
		// Any failure reading the setting, including a null settings object, leaves the default of
		// 2 free recipes.
		mStoreSettings = ServiceConstants.getInstance().getStoreSetting();
				
		try {
			sFreeRecipes = mStoreSettings.getNumberOfFreeRecipes();
		} catch(Exception e) {
			sFreeRecipes = 2;
			CustomLog.e(TAG, "Error while retrieving getFreeRecipesCount: " + e.getMessage());
		}
		isLoggedIn = mApplication.isSignedIn();	
		// The count is taken on the raw cursor before merging. getSponsoredRecipeCount puts the
		// cursor back where it was.
		mSponsoredRecipeCount = getSponsoredRecipeCount(cursor);
		
		// This must come last, because swapping the cursor rebinds rows with the values just
		// stored.
		changeCursorWithAdPlaceHolderMerged(cursor);
	}
	
	public void showFooterAdPlaceHolder(boolean flag) {
		CustomLog.d(TAG, "showFooterAdPlaceHolder()");
		mFooterShowAdPlaceHolder  = flag;
	}	

	protected void changeCursorWithAdPlaceHolderMerged(Cursor cursor) {		
		
		// Only cursors with more than 3 rows get the placeholder. With 4 rows the merged cursor
		// has 5, with the placeholder last; with 3 rows the plain cursor is used and there is no
		// footer.
		if(cursor != null && cursor.getCount() > 3) {
			mFooterShowAdPlaceHolder  = true;
			
			// The placeholder height is the sum of the two padding integer resources, passed to
			// the DAO that builds the one-row placeholder cursor.
			int phHeight = mContext.getResources().getInteger(R.integer.ad_top_padding)
				+ mContext.getResources().getInteger(R.integer.ad_bottom_padding);
		
			MatrixCursor placeHolderCursor = mRecipeDao.cursorForAdPlaceHolder(phHeight, "_" + R.string.ad_unit_small_naitc);

			MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
					cursor, placeHolderCursor });
			// CursorAdapter.changeCursor closes the previously held cursor.
			changeCursor(mergeCursor);
		} else {
			mFooterShowAdPlaceHolder  = false;
			changeCursor(cursor);
		}
	}
	
	public void onSetupLoginConditionalViewItems() {
		CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
		// Re-reads the sign-in state and rebinds, so lock overlays and the unlock row update
		// without a new cursor.
		isLoggedIn = mApplication.isSignedIn();
		notifyDataSetChanged();
	}	
		
	public SupportedViewType getSupportedViewType(int position) {
		SupportedViewType returnType = SupportedViewType.UNKNOWN;
		
		// An empty adapter or an out-of-range position gives UNKNOWN. A RowMainType other than "1"
		// or "2" also stays UNKNOWN.
		if(getCount() > 0 && position < getCount()) {			
			// CursorAdapter.getItem moves the shared cursor to this position as a side effect.
			Cursor cursor = (Cursor) super.getItem(position);
			String rowMainType = cursor.getString(cursor.getColumnIndex("RowMainType"));
			
			if("2".equals(rowMainType))
				returnType = SupportedViewType.EMPTY_AD_PLACEHOLDER;
			else if("1".equals(rowMainType)) {				
				// With 2 free recipes and 1 sponsored row, position 3 (the first locked row) gets
				// the unlock message while signed out. When signed in, every recipe row is plain
				// RECIPE.
				returnType = position == (sFreeRecipes + mSponsoredRecipeCount) && !isLoggedIn ? 
					SupportedViewType.RECIPE_WITH_UNLOCK_MESSAGE :  SupportedViewType.RECIPE;
			}
			
		} else {
			CustomLog.e(TAG, "getSupportedViewType: position:" + position + " getCount=" + getCount() + " returning SupportedViewType.UNKNOWN");
			returnType = SupportedViewType.UNKNOWN;
		}
							
		return returnType;
	}
	
	protected void bindAdPlaceHolderView(View view, Cursor cursor) {
		String rowHeight_dp = cursor.getString(cursor.getColumnIndex("adHeight"));
		// A non-numeric "adHeight" value throws NumberFormatException here.
		int rowHeightInt = Integer.parseInt(rowHeight_dp);
		int rowHeight = 0;

		// The height stays 0, collapsing the row, when the footer flag is off or the dp conversion
		// throws.
		if(mFooterShowAdPlaceHolder){			
			try {
				rowHeight = DisplayUtil.getDips(mContext, rowHeightInt);
			} catch(Exception e) {
				CustomLog.e(TAG, "bindAdPlaceHolderView: Error while adjusting ad placeholder row" + e.getMessage());
			}
		}
								
	    ViewGroup.LayoutParams params = view.getLayoutParams();			    
	    params.width = android.widget.ListView.LayoutParams.MATCH_PARENT;			    
	    params.height = rowHeight;			    
	    view.requestLayout();
	}
	
	protected View getPlaceHolderView(int pos, View convertView, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.ad_list_row, parent, false);
		PlaceHolder dataPlaceHolder = new PlaceHolder(0);
		v.setTag(dataPlaceHolder);
		return v;
	}
		
	protected void bindRecipeViewWithUnlockMessage(Context context, Cursor c, RecipeViewHolder viewHolder) {
		if (c != null) {			
			bindRecipeView(context, c, viewHolder);			
			// This runs after bindRecipeView, which hides the header layout. Reversing the order
			// would hide the unlock header again.
			viewHolder.recentHeaderLabel.setVisibility(View.GONE);
			viewHolder.unlockRecipesHeaderLabel.setVisibility(View.VISIBLE);
			viewHolder.recentlyVisitedOrUnlockRecipesHeaderLayout
					.setVisibility(View.VISIBLE);
		}
	}
	
	protected void bindRecipeView(Context context, Cursor c,
			RecipeViewHolder viewHolder) {
		String recipeStatus = null;
		if (c != null) {			
			// Set recipe statuses
			int sponsorType = c.getInt(c
					.getColumnIndex("sponsorshipType"));
			String brandName = c.getString(c.getColumnIndex("brand"));
			
			// Unsponsored rows (type 0) show flags from getRecipeStatuses. Sponsored rows show
			// "brought to you by" plus the brand in the sponsor category or outside shopping-list
			// mode. Otherwise recipeStatus stays null and the text is cleared.
			if (sponsorType == 0) {
				recipeStatus = getRecipeStatuses(context, c);
				viewHolder.recipeStatuses.setText(recipeStatus);
			} else {
				if(mRecipeSponsorCategoryFlag) {					
					recipeStatus = mContext.getResources()
							.getString(R.string.recipe_status_brought_to_you_by) + " " + brandName;
					viewHolder.recipeStatuses.setText(recipeStatus);
				} else if(!mShoppingListFlag) {
					recipeStatus = mContext.getResources().getString(R.string.recipe_status_brought_to_you_by) + " "
							+ c.getString(c.getColumnIndex("brand")); 
					viewHolder.recipeStatuses.setText(recipeStatus);	
				}
			}			
			viewHolder.recipeStatuses.setText(recipeStatus);
			viewHolder.recipeStatuses
			.setVisibility(View.VISIBLE);
			
			// Recipe title
			String recipeName = String.valueOf(Html.fromHtml(c.getString(c
					.getColumnIndex("title"))));

			if (recipeName == null)
				recipeName = "";
			else
				recipeName = recipeName.toLowerCase();

			viewHolder.recipeTitle.setText(recipeName);

			String taxonomy = mRecipeDao.getRecipeTaxonomy(c);
			viewHolder.taxonomy.setText(taxonomy);

			String totalTime = "";
			// If the query lacks the column, getColumnIndex gives -1 and getString throws.
			// totalTime then stays empty, which hides the time container below.
			try {
				totalTime = c.getString(c
						.getColumnIndex("totalTime"));
			} catch (Exception e) {
				// Column does not exist in the query
			}
			viewHolder.totalTime.setText(totalTime);

			viewHolder.totalTimeContainer
					.setVisibility(TextUtils.isEmpty(totalTime) ? View.GONE
							: View.VISIBLE);
			
			if(TextUtils.isEmpty(totalTime)) {								
				viewHolder.totalTimeContainer.setVisibility(View.GONE);				
			} else {
				viewHolder.totalTimeContainer.setVisibility(View.VISIBLE);
			}

			String thumb_img_url = c.getString(c.getColumnIndex("THUMB_IMAGE_URL_COL_NAME"));		
				
			DisplayUtil.setupImageUsingUrl(mContext, viewHolder.thumbnail, thumb_img_url, 2130837790, 2130837788);					
			
			// A row is locked when its position is at or past free plus sponsored and the user is
			// signed out. With 2 free and 1 sponsored, positions 0 to 2 are open and 3 onward show
			// the overlay.
			boolean isLocked = !isRecipeUnlocked(c);
			
			viewHolder.lockOverlay.setVisibility(isLocked ? View.VISIBLE : View.GONE);
								
			viewHolder.recentlyVisitedOrUnlockRecipesHeaderLayout
					.setVisibility(View.GONE);

			// Follows the flag set by createDeleteRecipesView and disableDeleteRecipesView, for
			// rows bound after the change.
			viewHolder.deleteRecipeSwipeThumb
					.setVisibility(mDeleteRecipeMode ? View.VISIBLE : View.GONE);
		}
	}
	
	protected boolean isRecipeUnlocked(Cursor c) {
		// With a null cursor, only the sign-in state decides.
		return c != null ? c.getPosition() < (sFreeRecipes  + mSponsoredRecipeCount)  || isLoggedIn : isLoggedIn;
	}
	
	// Builds the status label: in shopping list or favorite, followed by new    
    protected String getRecipeStatuses(Context context, Cursor recipeNttcCursor) {
        boolean isNew = false, isFavorite = false, isInShoppingList = false;

        // A missing column makes getColumnIndex return -1, so the read throws and the flag stays
        // false.
        try {
            isNew = recipeNttcCursor.getString(recipeNttcCursor.getColumnIndex("isNew")).equals("1");
        }catch (Exception e){
        	// Skip if column does not exist
        }
        
        try {
        	isFavorite = recipeNttcCursor.getString(recipeNttcCursor.getColumnIndex("favoritedFlag")).equals("1");
        }catch (Exception e){
        	// Skip if column does not exist
        }
        
        try {            
            isInShoppingList = recipeNttcCursor.getString(recipeNttcCursor.getColumnIndex("inShoppingListFlag")).equals("1");

        } catch (Exception e) {
        	// Skip if column does not exist
        }
        
        String statusLabel = ""; 
        
        // "In shopping list" takes precedence over "favorite". "New" is appended with " - " only
        // when a label already exists. So favorite and new gives "<favorite> - <new>", and new
        // alone gives "<new>".
        if (isInShoppingList) {
        	statusLabel +=  context.getResources().getString(R.string.recipe_status_in_shopping_list);
        } else if (isFavorite) {
        	statusLabel += context.getResources().getString(R.string.recipe_status_favorite);
        }
                    
        if (isNew)
        	statusLabel += (!"".equals(statusLabel) ? " - " : "") + context.getResources().getString(R.string.recipe_status_new);                
            
        return statusLabel;
    } 
    
	public void createDeleteRecipesView() {
		// Only affects rows bound after this call.
		mDeleteRecipeMode = true;
	}
	
	public void disableDeleteRecipesView() {
		mDeleteRecipeMode = false;
	}
	
	/**
	 * Counts rows from the current row, or from row 0 when unpositioned, up to the first row whose
	 * sponsorshipType is 0. Types 3, 1, 0, 2 give 2.
	 */
	protected int getSponsoredRecipeCount(Cursor c) {
		int ret = 0;		
		
		if (c != null && c.getCount() != 0) {
			boolean isBefore = false, isAfter = false;

			if (c.isBeforeFirst()) {
				isBefore = true;
				c.moveToPosition(0); // move to first
			} else if (c.isAfterLast()) {
				isAfter = true;
				c.moveToPosition(0); // move to first
			}
			int startPosition = c.getPosition();

			do {					
				int sponsorType = c.getInt(c.getColumnIndex("sponsorshipType"));	
				
				if(sponsorType == 0)				
					break;
				
				ret++;
				c.move(1);
				
			} while (!c.isAfterLast());			
			
			// Puts the cursor back where it started. Before-first returns to -1, after-last
			// returns past the last row, and any other position returns to its starting index.
			try {
				if (isAfter) {
					c.moveToLast();
					c.move(1); // would move to after if afterLast before
				} else if (isBefore) {
					c.moveToFirst();
					c.move(-1); // move to 1 before
				} else
					c.moveToPosition(startPosition);
			} catch (Exception e) {
				CustomLog.e(TAG, "error resetting the cursor position :"
						+ e.getMessage());
			}

		}
		return ret;
	}
	
}
