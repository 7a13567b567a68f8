/*
 * ORMLite entity for a secondary category, identified by a string id and carrying a display label.
 * RSRecipeSecondaryCategory refers to it from its link rows, and RSShallowRecipe uses it as its
 * main dish.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.SecondaryCategoryDao;

@DatabaseTable(tableName = "RSSecondaryCategory", daoClass = SecondaryCategoryDao.class)
public class RSSecondaryCategory {
	
	// region Column Names
	public static final String CATEGORY_ID_COL_NAME = "categoryId";
	public static final String CATEGORY_LABEL_COL_NAME = "categoryLabel";
	/**
	 * Not used by any field in this class. Its value differs from the real label column name
	 * "categoryLabel".
	 */
	public static final String ALIAS_CATEGORY_LABEL_COL_NAME = "RSSecondaryCategory_CATEGORY_LABEL_COL_NAME";
	public static final String TAG = RSSecondaryCategory.class.getCanonicalName();
	// endregion

	// region Fields
	@DatabaseField(id = true, columnName = CATEGORY_ID_COL_NAME)
	protected String mId;
	
	@DatabaseField(columnName = CATEGORY_LABEL_COL_NAME)
	protected String mLabel;
	
	// endregion
	
	// region Getters and Setters
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}
	
	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}
	
	/**
	 * ORMLite needs a no-argument constructor to build instances when it reads rows.
	 */
	public RSSecondaryCategory() {
	}
	
	/**
	 * Fills both columns at once. It does not touch the database.
	 */
	public RSSecondaryCategory(String id, String label) {
		mId = id;
		mLabel = label;
	}
	
	// endregion
}
