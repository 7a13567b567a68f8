/*
 * ORMLite link entity that ties one RSRecipe to one RSSecondaryCategory, with a sequence value on
 * the link. Each row holds both foreign ids in indexed columns. That lets queries go from a recipe
 * to its secondary categories or from a category to its recipes.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeSecondaryCategoryDao;

@DatabaseTable(tableName = "RSRecipeSecondaryCategory", daoClass = RecipeSecondaryCategoryDao.class)
public class RSRecipeSecondaryCategory {
	
	// region Column Names
	public static final String ID_COL_NAME = "id";
	public static final String SEQUENCE_COL_NAME = "sequence";
	public static final String SECONDARY_CATEGORY_ID_COL_NAME = "secondaryCategoryId";
	public static final String RECIPE_ID_COL_NAME = "recipeId";
	public static final String TAG = RSRecipeSecondaryCategory.class.getCanonicalName();
	// endregion
	
	// region Fields
	@DatabaseField(id = true, columnName = ID_COL_NAME)
	protected String mId;
	
	@DatabaseField(columnName = SEQUENCE_COL_NAME)
	protected Integer mSequence;

	/**
	 * No foreignAutoRefresh is set here. After a query, this object holds only the category id, so
	 * its label stays null until the category is refreshed through its DAO.
	 */
	@DatabaseField(columnName = SECONDARY_CATEGORY_ID_COL_NAME, foreign = true, index = true)
	protected RSSecondaryCategory mSecondaryCategory;
	
	/**
	 * Like the category reference, this is not auto-refreshed. A loaded link carries only the
	 * recipe id, not the recipe's other fields.
	 */
	@DatabaseField(columnName = RECIPE_ID_COL_NAME, foreign = true, index = true)
	protected RSRecipe mRecipe;
	
	// endregion
	
	// region Getters and Setters
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
		
	public Integer getSequence() {
		return mSequence;
	}
	
	public void setSequence(Integer sequence) {
		this.mSequence = sequence;
	}
	
	public RSSecondaryCategory getSecondaryCategory() {
		return mSecondaryCategory;
	}
	
	public void setSecondaryCategory(RSSecondaryCategory secondaryCategory) {
		mSecondaryCategory = secondaryCategory;
	}
	
	public RSRecipe getRecipe() {
        return mRecipe;
    }
	
	public void setRecipe(RSRecipe recipe) {
        this.mRecipe = recipe;
    }
	
	// endregion
}
