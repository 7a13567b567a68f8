/*
 * ORMLite entity for a lightweight recipe record with title, headline, URL, calories, total time
 * and published and modified dates. It also holds a deleted flag and links to a main-dish
 * secondary category and a main-ingredient RSCategory. The row is keyed by a string in the
 * recipeId column. Both category links are loaded along with the row. The image list is held only
 * in memory and is never persisted.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "RSShallowRecipe")
public class RSShallowRecipe {
	
	// region Fields
	@DatabaseField(id = true, columnName = ID_COL_NAME)
	protected String mId;

	@DatabaseField(columnName = TITLE_COL_NAME)
	protected String mTitle;

	@DatabaseField(columnName = HEADLINE_COL_NAME)
	protected String mHeadline;

	@DatabaseField(columnName = RECIPE_URL_COL_NAME)
	protected String mRecipeUrl;

	/**
	 * Calories and total time are both stored as text, so no numeric conversion happens in this
	 * class.
	 */
	@DatabaseField(columnName = CALORIES_COL_NAME)
	protected String mCalories;

	@DatabaseField(columnName = TOTAL_TIME_COL_NAME)
	protected String mTotalTime;

	/**
	 * Auto-refreshed, so loading a shallow recipe also queries the secondary category to fill in
	 * its label. Unlike the per-recipe child tables, this column is not indexed.
	 */
	@DatabaseField(columnName = MAIN_DISH_COL_NAME, foreignAutoRefresh = true, foreign = true)
	protected RSSecondaryCategory mMainDish;

	/**
	 * The main ingredient is auto-refreshed the same way as the main dish, but it refers to
	 * RSCategory rather than RSSecondaryCategory.
	 */
	@DatabaseField(columnName = MAIN_INGREDIENT_COL_NAME, foreignAutoRefresh = true, foreign = true)
	protected RSCategory mMainIngredient;

	/**
	 * Forced to DataType.BOOLEAN. A row with no stored value reads back as false through the
	 * primitive field.
	 */
	@DatabaseField(columnName = DELETED_COL_NAME, dataType = DataType.BOOLEAN)
	protected boolean mDeletedFlag;

	@DatabaseField(columnName = PUBLISHED_DATE_COL_NAME)
	protected Date mPublishedDate;
	
	@DatabaseField(columnName = MODIFIED_DATE_COL_NAME)
	protected Date mModifiedDate;
		
	/**
	 * Has no DatabaseField annotation, so ORMLite never stores or loads it. It stays null until
	 * setTransientImages is called.
	 */
	protected List<RSRecipeImage> mTransientImages;
		
	// endregion

	// region Column Names
	public static final String ID_COL_NAME = "recipeId";
	public static final String TITLE_COL_NAME = "title";
	public static final String HEADLINE_COL_NAME = "headline";
	public static final String RECIPE_URL_COL_NAME = "recipeUrl";
	public static final String CALORIES_COL_NAME = "calories";
	public static final String TOTAL_TIME_COL_NAME = "totalTime";
	public static final String MAIN_DISH_COL_NAME = "mainDish";
	public static final String MAIN_INGREDIENT_COL_NAME = "mainIngredient";
	public static final String DELETED_COL_NAME = "deletedFlag";
	public static final String PUBLISHED_DATE_COL_NAME = "publishedDate";
	public static final String MODIFIED_DATE_COL_NAME = "modifiedDate";
	
	// endregion

	// region Getters and Setters
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public void setHeadline(String headline) {
		this.mHeadline = headline;
	}

	public String getRecipeUrl() {
		return mRecipeUrl;
	}

	public void setRecipeUrl(String recipeUrl) {
		this.mRecipeUrl = recipeUrl;
	}

	public String getCalories() {
		return mCalories;
	}

	public void setCalories(String calories) {
		this.mCalories = calories;
	}

	public String getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(String totalTime) {
		this.mTotalTime = totalTime;
	}

	public RSSecondaryCategory getMainDish() {
		return mMainDish;
	}

	public void setMainDish(RSSecondaryCategory mainDish) {
		this.mMainDish = mainDish;
	}

	public RSCategory getMainIngredient() {
		return mMainIngredient;
	}

	public void setMainIngredient(RSCategory mainIngredient) {
		this.mMainIngredient = mainIngredient;
	}

	public boolean isDeleted() {
		return mDeletedFlag;
	}

	public void setDeleted(boolean mIsDeleted) {
		this.mDeletedFlag = mIsDeleted;
	}

	public Date getPublishedDate() {
		return mPublishedDate;
	}

	public void setPublishedDate(Date mPublishedDate) {
		this.mPublishedDate = mPublishedDate;
	}
	
	public Date getModifiedDate() {
		return mModifiedDate;
	}

	public void setModifiedDate(Date mModifiedDate) {
		this.mModifiedDate = mModifiedDate;
	}
		
	public List<RSRecipeImage> getTransientImages() {
		return mTransientImages;
	}
	
	public void setTransientImages(List<RSRecipeImage> mTransientImages) {
		this.mTransientImages = mTransientImages;
	}
	
	// endregion
}
