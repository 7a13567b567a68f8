/*
 * Maps one row of RSProfileRecipe through ORMLite, holding the saved state for one recipe: whether
 * it is favorited, whether it is in the shopping list, and its rating, each with the time it was
 * set. The row points to its RSRecipe through a foreign-key column. Setters change each flag and
 * its timestamp independently, and nothing here keeps a flag and its Date in step, so callers must
 * set both.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;

import java.util.Date;

@DatabaseTable(daoClass= ProfileRecipeDao.class, tableName="RSProfileRecipe")
public class RSProfileRecipe {
    
	public static final String PROFILE_RECIPE_ID_COL_NAME = "profileRecipeId";
	public static final String RECIPE_ID_COL_NAME = "recipeId";
    public static final String FAVORITED_FLAG_COL_NAME = "favoritedFlag";
    public static final String FAVORITED_AT_COL_NAME = "favoritedAt";
    public static final String IN_SHOPPING_LIST_FLAG_COL_NAME = "inShoppingListFlag";
    public static final String IN_SHOPPING_LIST_AT_COL_NAME = "inShoppingListAt";
	public static final String RATING_VALUE_COL_NAME = "ratingValue";
    public static final String RATED_AT_COL_NAME = "ratedAt";
    
    public static final String SHOPPING_LIST_PREFIX = "SL--";
    public static final String RATING_LIST_PREFIX = "RATE--";

	/**
	 * This caller-assigned string is the primary key and ORMLite does not generate it, so it must
	 * be set before the row is created.
	 */
	@DatabaseField(columnName = PROFILE_RECIPE_ID_COL_NAME, id = true)
    protected String mProfileRecipeId;

    /**
     * Only the recipe's id is stored in recipeId. foreignAutoRefresh makes ORMLite run an extra
     * query on each load to fill the rest of the RSRecipe, and canBeNull = false makes the column
     * NOT NULL, so a recipe must be set before insert.
     */
    @DatabaseField(
    		canBeNull = false, 
    		foreign = true, 
    		columnName = RECIPE_ID_COL_NAME, 
    		foreignAutoRefresh=true)
    protected RSRecipe mRecipe;

    @DatabaseField(columnName=FAVORITED_FLAG_COL_NAME)
    protected boolean mFavorited;

    /**
     * Dates are persisted through ORMLite's default Date mapping and stay null until set.
     */
    @DatabaseField(columnName=FAVORITED_AT_COL_NAME)
    protected Date mFavoritedAt;

    @DatabaseField(columnName=IN_SHOPPING_LIST_FLAG_COL_NAME)
    protected boolean mInShoppingList;
    
    @DatabaseField(columnName=IN_SHOPPING_LIST_AT_COL_NAME)
    protected Date mInShoppingListAt;
    
    /**
     * An unrated row holds 0, the int default, and no range is checked here.
     */
    @DatabaseField(columnName=RATING_VALUE_COL_NAME)
    protected int mRating;
    
    @DatabaseField(columnName=RATED_AT_COL_NAME)
    protected Date mRatedAt;
    
	public String getProfileRecipeId() {
		return mProfileRecipeId;
	}
	public void setProfileRecipeId(String profileRecipeId) {
		this.mProfileRecipeId = profileRecipeId;
	}
	public RSRecipe getRecipe() {
		return mRecipe;
	}
	public void setRecipe(RSRecipe recipe) {
		this.mRecipe = recipe;
	}
	public boolean isFavorited() {
		return mFavorited;
	}
	/**
	 * Changing the flag leaves mFavoritedAt untouched, so set both to keep them consistent.
	 */
	public void setFavorited(boolean favorited) {
		this.mFavorited = favorited;
	}
	public Date getFavoritedAt() {
		return mFavoritedAt;
	}
	public void setFavoritedAt(Date favoritedAt) {
		this.mFavoritedAt = favoritedAt;
	}
	public boolean isInShoppingList() {
		return mInShoppingList;
	}
	public void setInShoppingList(boolean inShoppingList) {
		this.mInShoppingList = inShoppingList;
	}
	public Date getInShoppingListAt() {
		return mInShoppingListAt;
	}
	public void setInShoppingListAt(Date inShoppingListAt) {
		this.mInShoppingListAt = inShoppingListAt;
	}
	public int getRating() {
		return mRating;
	}
	public void setRating(int rating) {
		this.mRating = rating;
	}
	public Date getRatedAt() {
		return mRatedAt;
	}
	public void setRatedAt(Date ratedAt) {
		this.mRatedAt = ratedAt;
	}


}
