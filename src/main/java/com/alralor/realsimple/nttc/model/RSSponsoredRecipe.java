/*
 * Maps one sponsored recipe row of the RSSponsoredRecipe table through ORMLite, with
 * SponsoredRecipeDao named as its DAO class. The column-name constants feed the @DatabaseField
 * annotations, so queries can use the same strings for these columns. Several fields are foreign
 * references to other model objects: ORMLite stores the referenced object's id in the column and,
 * because foreignAutoRefresh is set, loads that object again when this row is read. The accessors
 * only get and set fields, with no checks.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.SponsoredRecipeDao;

import java.util.Date;

/** This model class represents the sponsored/promoted recipe. */
@DatabaseTable(tableName = "RSSponsoredRecipe", daoClass = SponsoredRecipeDao.class)
public class RSSponsoredRecipe {

    public static final String TAG = RSSponsoredRecipe.class.getCanonicalName();

    /**
     * Column name for the sort order, shared with the annotation on mSponsoredRecipeSortOrder.
     */
    public static final String SPONSORED_RECIPE_SORT_ORDER = "sponsoredRecipeSortOrder";

    public static final String SPONSORED_RECIPE_ID_COL_NAME = "id";
    public static final String TITLE_COL_NAME = "title";
    public static final String RECIPE_THUMB_IMAGE_URL_COL_NAME = "thumbImageUrl";
    public static final String RECIPE_JSON_URL_COL_NAME = "recipeJsonUrl";
    public static final String TOTAL_TIME_COL_NAME = "totalTime";
    public static final String MAIN_INGREDIENT_COL_NAME = "mainIngredient";
    public static final String MAIN_DISH_COL_NAME = "mainDish";
    public static final String SPONSORSHIP_TYPE_COL_NAME = "sponsorshipType";
    public static final String DEEP_RECIPE_ID_COL_NAME = "deepRecipeId";
    public static final String PUBLISHED_DATE_COL_NAME = "pubDate";
    public static final String EXPIRATION_DATE_COL_NAME = "expirationDate";
    public static final String RECIPE_SPONSOR_COL_NAME = "recipeSponsor";

    /**
     * id = true makes this string the primary key; ORMLite does not generate it, so it must be set
     * before the row is created, and two rows cannot share it.
     */
    @DatabaseField(id = true, columnName = SPONSORED_RECIPE_ID_COL_NAME)
    protected String mId;

    @DatabaseField(columnName = TITLE_COL_NAME)
    protected String mTitle;

    /**
     * The column holds the id of the referenced RSRecipeImage, which is loaded together with this
     * row.
     */
    @DatabaseField(columnName = RECIPE_THUMB_IMAGE_URL_COL_NAME, foreign = true, foreignAutoRefresh = true)
    protected RSRecipeImage mThumbImage;

    @DatabaseField(columnName = RECIPE_JSON_URL_COL_NAME)
    protected String mRecipeJsonUrl;

    /**
     * Stored as text, so no numeric range or arithmetic applies to it here.
     */
    @DatabaseField(columnName = TOTAL_TIME_COL_NAME)
    protected String mTotalTime;

    @DatabaseField(columnName = MAIN_INGREDIENT_COL_NAME, foreign = true, foreignAutoRefresh = true)
    protected RSCategory mMainIngredient;

    @DatabaseField(columnName = MAIN_DISH_COL_NAME, foreign = true, foreignAutoRefresh = true)
    protected RSSecondaryCategory mMainDish;

    @DatabaseField(columnName = PUBLISHED_DATE_COL_NAME)
    protected Date mPublishedDate;

    @DatabaseField(columnName = EXPIRATION_DATE_COL_NAME)
    protected Date mExpirationDate;

    /**
     * Indexed, so lookups that filter by sponsorship type can use the index.
     */
    @DatabaseField(columnName = SPONSORSHIP_TYPE_COL_NAME, index = true)
    protected Integer mSponsorshipType;

    /**
     * defaultValue = "0" gives the column a default of 0 in the table definition.
     */
    @DatabaseField(columnName = SPONSORED_RECIPE_SORT_ORDER,
            defaultValue = "0")
    protected Integer mSponsoredRecipeSortOrder;

    /**
     * uniqueCombo on this field and on mRecipeSponsor makes the pair (recipe, sponsor) unique
     * across rows, so one recipe can appear once per sponsor. With foreignAutoCreate = false,
     * saving this row does not insert the RSRecipe. Only its id is written, so the recipe has to
     * be stored already.
     */
    @DatabaseField(columnName = DEEP_RECIPE_ID_COL_NAME, foreign = true, foreignAutoRefresh =
            true, foreignAutoCreate = false, uniqueCombo = true)
    protected RSRecipe mRecipe;

    /**
     * The second half of the unique pair with mRecipe, also indexed on its own for lookups by
     * sponsor. As with mRecipe, the sponsor is not created automatically.
     */
    @DatabaseField(columnName = RECIPE_SPONSOR_COL_NAME, foreign = true, foreignAutoRefresh = true,
            foreignAutoCreate = false, uniqueCombo = true, index = true)
    protected RSRecipeSponsor mRecipeSponsor;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public RSRecipeImage getThumbImage() {
        return mThumbImage;
    }

    public void setThumbImage(RSRecipeImage mThumbImage) {
        this.mThumbImage = mThumbImage;
    }

    public String getRecipeJsonUrl() {
        return mRecipeJsonUrl;
    }

    public void setRecipeJsonUrl(String mRecipeJsonUrl) {
        this.mRecipeJsonUrl = mRecipeJsonUrl;
    }

    public String getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(String mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public RSCategory getMainIngredient() {
        return mMainIngredient;
    }

    public void setMainIngredient(RSCategory mMainIngredient) {
        this.mMainIngredient = mMainIngredient;
    }

    public RSSecondaryCategory getMainDish() {
        return mMainDish;
    }

    public void setMainDish(RSSecondaryCategory mMainDish) {
        this.mMainDish = mMainDish;
    }

    public Date getPublishedDate() {
        return mPublishedDate;
    }

    public void setPublishedDate(Date mPublishedDate) {
        this.mPublishedDate = mPublishedDate;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public Integer getSponsorshipType() {
        return mSponsorshipType;
    }

    public void setSponsorshipType(Integer mSponsorshipType) {
        this.mSponsorshipType = mSponsorshipType;
    }

    public Integer getSponsoredRecipeSortOrder() {
        return mSponsoredRecipeSortOrder;
    }

    public void setSponsoredRecipeSortOrder(Integer mSponsoredRecipeSortOrder) {
        this.mSponsoredRecipeSortOrder = mSponsoredRecipeSortOrder;
    }

    /**
     * When this row came from the database, this is the recipe that foreignAutoRefresh loaded.
     */
    public RSRecipe getRecipe() {
        return mRecipe;
    }

    public void setRecipe(RSRecipe mRecipe) {
        this.mRecipe = mRecipe;
    }

    public RSRecipeSponsor getRecipeSponsor() {
        return mRecipeSponsor;
    }

    public void setRecipeSponsor(RSRecipeSponsor mRecipeSponsor) {
        this.mRecipeSponsor = mRecipeSponsor;
    }
}
