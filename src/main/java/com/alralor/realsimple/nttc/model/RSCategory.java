/*
 * ORMLite entity for the RSCategory table, pairing a caller-assigned string id (the primary key)
 * with a display label, with queries going through the DAO class named in @DatabaseTable.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.CategoryDao;

@DatabaseTable(daoClass= CategoryDao.class, tableName="RSCategory")
public class RSCategory {

    public static final String TAG = RSCategory.class.getCanonicalName();

	public static final String CATEGORY_ID_COL_NAME = "categoryId";
    public static final String CATEGORY_LABEL_COL_NAME = "categoryLabel";
    
    @DatabaseField(columnName = CATEGORY_ID_COL_NAME, id = true)
    protected String mId;

	@DatabaseField(columnName = CATEGORY_LABEL_COL_NAME)
    protected String mLabel;

	public String getId() {
		return mId;
	}
	public void setId(String mid) {
		this.mId = mid;
	}
	public String getLabel() {
		return mLabel;
	}
	public void setLabel(String label) {
		this.mLabel = label;
	}
	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public RSCategory() {
	}
	
	public RSCategory(String id, String label){
		mId=id;
		mLabel=label;
	}
}
