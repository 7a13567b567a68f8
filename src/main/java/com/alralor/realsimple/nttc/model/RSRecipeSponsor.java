/*
 * ORMLite entity for a sponsor, with name, logo and link URLs, brand, expiration date and an
 * included-in-category flag. It also keeps two separate holders for sponsored recipes. mRecipes is
 * an eager foreign collection filled from the RSSponsoredRecipe rows that point back to this
 * sponsor. mTransientRecipes is a plain list that is not persisted. The column-name constants are
 * declared after the fields, which is fine because compile-time constants can be used in
 * annotations anywhere in the class.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "RSRecipeSponsor")
public class RSRecipeSponsor {
	
	// region Fields
	@DatabaseField(id = true, columnName = ID_COL_NAME)
	protected Integer mId;

	/**
	 * The unique constraint makes the database reject a second sponsor row with the same name.
	 */
	@DatabaseField(unique = true, columnName = NAME_COL_NAME)
	protected String mName;

	@DatabaseField(columnName = LOGO_URL_COL_NAME)
	protected String mLogoUrl;

	@DatabaseField(columnName = SPONSOR_URL_COL_NAME)
	protected String mUrl;

	@DatabaseField(columnName = BRAND_COL_NAME)
	protected String mBrand;

	@DatabaseField(columnName = EXPIRATION_DATE_COL_NAME)
	protected Date mExpirationDate;
	
	@DatabaseField(columnName = INCLUDED_IN_CATEGORY_COL_NAME)
	protected boolean mIncludedInCategory;

	/**
	 * Eager, so ORMLite fills this collection when the sponsor is queried. No column is created
	 * for it in this table; the links live in the RSSponsoredRecipe rows that refer to this
	 * sponsor.
	 */
	@ForeignCollectionField(columnName = RECIPES_COL_NAME, eager = true)
	public ForeignCollection<RSSponsoredRecipe> mRecipes;
	
	/**
	 * Has no DatabaseField annotation, so ORMLite ignores it. Its contents are never read from or
	 * written to the database, and it is independent of mRecipes.
	 */
	public List<RSSponsoredRecipe> mTransientRecipes;
	
	// endregion
	
	// region Constants
	public static final String ID_COL_NAME = "sponsorId";
	public static final String NAME_COL_NAME = "name";
	public static final String LOGO_URL_COL_NAME = "logoUrl";
	public static final String SPONSOR_URL_COL_NAME = "url";
	public static final String BRAND_COL_NAME = "brand";
	public static final String EXPIRATION_DATE_COL_NAME = "expirationDate";
	public static final String INCLUDED_IN_CATEGORY_COL_NAME = "includedInCategory";
	public static final String RECIPES_COL_NAME = "recipes";
	public static final String TAG = RSRecipeSponsor.class.getCanonicalName();
	// endregion
	
	// region Getters and Setters
	
	public Integer getId() {
        return mId;
    }

	public void setId(Integer id) {
        this.mId = id;
    }

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.mLogoUrl = logoUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String brand) {
		this.mBrand = brand;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.mExpirationDate = expirationDate;
	}
	
	public boolean isIncludedInCategory() {
		return mIncludedInCategory;
	}
	
	public void setIncludedInCategory(boolean includedInCategory) {
		this.mIncludedInCategory = includedInCategory;
	}
	
	public ForeignCollection<RSSponsoredRecipe> getRecipes() {
		return mRecipes;
	}
	
	public void setRecipes(ForeignCollection<RSSponsoredRecipe> recipes) {
		mRecipes = recipes;
	}
	
	public List<RSSponsoredRecipe> getTransientRecipes() {
		return mTransientRecipes;
	}
	
	public void setTransientRecipes(List<RSSponsoredRecipe> recipes) {
		mTransientRecipes = recipes;
	}
	
	// endregion
}
