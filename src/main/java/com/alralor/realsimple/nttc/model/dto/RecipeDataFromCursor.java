/*
 * Copies the current row of a recipe cursor into public fields and formats two display strings
 * from them. loadFromRecipeCursor fills an existing instance, so the caller positions the cursor
 * first and can reuse one instance across rows. getRecipeStatuses and getRecipeTaxonomy then read
 * only those fields. mIsHeader and mIsHeaderWithEmptyFavoritesList are never set in this class.
 */
package com.alralor.realsimple.nttc.model.dto;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alralor.realsimple.nttc.R;

public class RecipeDataFromCursor {

    public String mRecipeId;
    public String mTitle;
    public String mCalories;
    public String mTotalTime;
    public String mThumbImageUrl;
    public String mCategoryLabel;
    public String mSecondaryCategoryLabel;
    public int mRating;
    public boolean mIsNew;
    public boolean mFavorited;
    public boolean mInShoppingList;
    public Integer mSponsorshipType;

    /* for favorites only */
    public String mRowType;

    public boolean mIsHeader;
    public boolean mIsHeaderWithEmptyFavoritesList;

    /**
     * Each column is read in its own try block, so a column missing from the cursor or a failed
     * read leaves only that field at its previous value while the rest still load. A null cursor
     * or target does nothing.
     */
    public static void loadFromRecipeCursor(Cursor cursor, RecipeDataFromCursor rs) {
        if (cursor != null && rs != null) {
            try {
                rs.mRecipeId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
            } catch (Exception e){}
            try {
                rs.mTitle = cursor.getString(cursor.getColumnIndex("title"));
            } catch (Exception e){}
            try {
                rs.mCalories = cursor.getString(cursor.getColumnIndex("calories"));
            } catch (Exception e){}
            try {
                rs.mTotalTime = cursor.getString(cursor.getColumnIndex("totalTime"));
            } catch (Exception e){}
            try {
                rs.mSponsorshipType = cursor.getInt(cursor.getColumnIndex("sponsorshipType"));
            } catch (Exception e){}
            try {
                rs.mCategoryLabel = cursor.getString(cursor.getColumnIndex("categoryLabel"));
            } catch (Exception e){}
            try {
                rs.mSecondaryCategoryLabel = cursor.getString(cursor
                        .getColumnIndex("RSSecondaryCategory_CATEGORY_LABEL_COL_NAME"));
            } catch (Exception e){}
            try {
                rs.mThumbImageUrl = cursor.getString(cursor
                        .getColumnIndex("THUMB_IMAGE_URL_COL_NAME"));
            } catch (Exception e){}
            try {
                rs.mRating = cursor.getInt(cursor.getColumnIndex("ratingValue"));
            } catch (Exception e){}
            // A flag becomes true only when the column text is exactly "1". A null value throws
            // inside the try and leaves the flag unchanged, so a reused instance keeps its earlier
            // value.
            try {
                rs.mIsNew = cursor.getString(cursor.getColumnIndex("isNew")).equals("1");
            } catch (Exception e){}
            try {
                rs.mFavorited = cursor.getString(cursor.getColumnIndex("favoritedFlag")).equals("1");
            } catch (Exception e){}
            try {
                rs.mInShoppingList = cursor.getString(cursor.getColumnIndex("inShoppingListFlag"))
                        .equals("1");
            } catch (Exception e){}

            try{
                rs.mRowType = cursor.getString(cursor.getColumnIndex("FavRowType"));
            } catch (Exception e){}

        }
    }

    /**
     * The in-list label takes precedence over the favorites label, which is skipped when
     * inFavorites is true. The new-recipe tag is appended after " - " only if a status already
     * exists: in list and new gives in_list + " - " + new_recipe_tag, and no flags gives "".
     */
    public String getRecipeStatuses(Context context, boolean inFavorites) {
        String status = "";
        if (mInShoppingList) {
            status = context.getResources().getString(R.string.in_list);
        } else if (mFavorited && !inFavorites) {
            status = context.getResources().getString(R.string.in_favorites);
        }

        if (mIsNew) {
            status += ("".equals(status) ? "" : " - ")
                    + context.getResources().getString(R.string.new_recipe_tag);
        }

        return status;
    }

    public String getRecipeTaxonomy() {
        String detailTxt = "";
        String categoryLabel = "";
        String secondaryCategoryLabel = "";
        // A label stored as the text "null", in any letter case, counts as missing.
        if (mCategoryLabel != null && !"null".equals(mCategoryLabel.toLowerCase())) {
            categoryLabel = mCategoryLabel;
        }

        if (mSecondaryCategoryLabel != null && !"null".equals(mSecondaryCategoryLabel
                .toLowerCase())) {
            secondaryCategoryLabel = mSecondaryCategoryLabel;
        }

        detailTxt = (TextUtils.isEmpty(detailTxt) ? "" : mCalories + " cal");

        // A secondary label is appended only after a non-empty category label. "Chicken" and
        // "Soup" give "Chicken | Soup", but an empty category gives "" even when a secondary label
        // exists.
        detailTxt = categoryLabel;
        detailTxt += ((TextUtils.isEmpty(detailTxt) || TextUtils.isEmpty
                (secondaryCategoryLabel)) ? "" : (" | " + secondaryCategoryLabel));

        if ((TextUtils.isEmpty(categoryLabel) ||
                TextUtils.isEmpty(categoryLabel))
                && !TextUtils.isEmpty(detailTxt)) {
            detailTxt += " | " + detailTxt;
        }

        return detailTxt;
    }
}
