package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Persisted recipe row, read and written through RecipeDao. Note, video, main ingredient and main
 * dish are foreign fields with auto refresh and auto create. Loading a recipe also loads them, and
 * saving a recipe first inserts any of them whose id is unset. The five foreign collections are
 * eager, so their child rows are read together with the recipe. Each collection is ordered by its
 * child table's sequence column. The images collection takes that name from
 * RSRecipeImage.SEQUENCE_COL_NAME, while the others use the literal "sequence", which must match
 * the child column names.
 */
@DatabaseTable(tableName = "RSRecipe", daoClass = RecipeDao.class)
public class RSRecipe {
    public static final String TAG = RSRecipe.class.getCanonicalName();
    public static final String ID_COL_NAME = "_id";
    public static final String TITLE_COL_NAME = "title";
    public static final String HEADLINE_COL_NAME = "headline";
    public static final String TOTAL_TIME_COL_NAME = "totalTime";
    public static final String HANDS_ON_TIME_COL_NAME = "handsOnTime";
    public static final String NOTES_COL_NAME = "notes";
    public static final String VIDEO_COL_NAME = "video";
    public static final String CALORIES_COL_NAME = "calories";
    public static final String SERVING_COL_NAME = "servings";
    public static final String TIP_COL_NAME = "quickTip";
    public static final String JSON_LINK_COL_NAME = "jsonLink";
    public static final String HTML_LINK_COL_NAME = "htmlLink";
    public static final String PUBLISHED_DATE_COL_NAME = "pubDate";
    public static final String LAST_MODIFIED_DATE_COL_NAME = "lastModifiedDate";
    public static final String EXPIRATION_DATE_COL_NAME = "expirationDate";
    public static final String IS_FAVORITED_COL_NAME = "isFavorited";
    public static final String IS_DELETED_COL_NAME = "isDeleted";
    public static final String IS_CREATED_AS_SPONSORED_COL_NAME = "isCreatedAsSponsored";
    public static final String LAST_DOWNLOAD_DATE_COL_NAME = "lastDownloadDate";
    public static final String LAST_VISITED_AT_COL_NAME = "lastVisitedAt";
    public static final String MAIN_DISH_COL_NAME = "mainDish";
    public static final String MAIN_INGREDIENT_COL_NAME = "mainIngredient";
    public static final String STEPS_COL_NAME = "directionData";
    public static final String NUTRITION_DATA_COL_NAME = "nutritionData";
    public static final String INGREDIENT_COL_NAME = "ingredients";
    public static final String IMAGE_COL_NAME = "imageData";
    public static final String SEC_CATEGORIES_COL_NAME = "secondaryCategories";
    public static final String COMPUTED_IS_NEW_COL_NAME = "isNew";
    public static final String IS_UPDATE_PENDING_COL_NAME = "isUpdatePending";
    /**
     * These alias names, like COMPUTED_IS_NEW_COL_NAME, match no field of this class, so no column
     * of this table carries them.
     */
    public static final String ALIAS_FAVORITE_ROW_TYPE_COL_NAME = "FavRowType";
    public static final String ALIAS_ROW_MAIN_TYPE_COL_NAME = "RowMainType";
    public static final String ALIAS_AD_HEIGHT_COL_NAME = "adHeight";
    public static final String SPONSORSHIP_TYPE_COL_NAME = "sponsorshipType";
    public static final String SPONSORED_RECIPE_SORT_ORDER = "sponsoredRecipeSortOrder";
    /**
     * The favorite and last-visited row types reuse the values "1" and "2" that the computed main
     * and ad row types also use, so a value only has meaning against its own pair.
     */
    public static final String FAVORITE_RECIPE_ROW_TYPE = "1";
    public static final String LAST_VISITED_RECIPE_ROW_TYPE = "2";
    public static final String COMPUTED_MAIN_ROW_TYPE = "1", COMPUTED_AD_ROW_TYPE = "2";

    /**
     * Values for mSponsorshipType; NOT_SPONSORED matches that column's default of 0.
     */
    public static final int NOT_SPONSORED = 0;
    public static final int CATEGORY_SPONSOR = 1;
    public static final int NON_CATEGORY_SPONSOR = 2;

    public static final String NULL_DATE = "19701231";

    public static final int RECIPE_NEW_FOR_DAYS = 30;

    /**
     * The id.
     */
    @SuppressWarnings("unused")
    @DatabaseField(id = true, columnName = ID_COL_NAME)
    protected String mId;

    /**
     * The title.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = TITLE_COL_NAME)
    protected String mTitle;

    /**
     * The headline.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = HEADLINE_COL_NAME)
    protected String mHeadline;

    /**
     * The total time.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = TOTAL_TIME_COL_NAME)
    protected String mTotalTime;

    /**
     * The hands on time.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = HANDS_ON_TIME_COL_NAME)
    protected String mHandsOnTime;


    /**
     * The notes.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = NOTES_COL_NAME, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected RSRecipeNote mNote;

    /**
     * The video.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = VIDEO_COL_NAME, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected RSRecipeVideo mVideo;

    /**
     * The calories.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = CALORIES_COL_NAME)
    protected String mCalories;

    /**
     * The serving.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = SERVING_COL_NAME)
    protected String mServing;

    /**
     * The tip.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = TIP_COL_NAME)
    protected String mTip;

    /**
     * The json link.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = JSON_LINK_COL_NAME)
    protected String mJsonLink;

    /**
     * The html link.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = HTML_LINK_COL_NAME)
    protected String mHtmlLink;

    /**
     * The published date.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = PUBLISHED_DATE_COL_NAME, dataType = DataType.DATE_STRING)
    protected Date mPublishedDate;

    /**
     * The last modified date.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = LAST_MODIFIED_DATE_COL_NAME, dataType = DataType.DATE_STRING)
    protected Date mLastModifiedDate;


    /**
     * The expiredDate.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = EXPIRATION_DATE_COL_NAME, dataType = DataType.DATE_STRING)
    protected Date mExpirationDate;

    /**
     * Whether or not the recipe is a favorite.
     */
    @DatabaseField(columnName = IS_FAVORITED_COL_NAME, dataType = DataType.BOOLEAN)
    protected boolean mIsFavorited;

    /**
     * Whether or not the recipe has been deleted by the user.
     */
    @DatabaseField(columnName = IS_DELETED_COL_NAME, dataType = DataType.BOOLEAN)
    protected boolean mIsDeleted;

    /**
     * The main ingredient.
     */
    @DatabaseField(columnName = MAIN_INGREDIENT_COL_NAME, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected RSCategory mMainIngredient;

    /**
     * The main dish.
     */
    @DatabaseField(columnName = MAIN_DISH_COL_NAME, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected RSSecondaryCategory mMainDish;

    /**
     * The steps.
     */
    @SuppressWarnings("unused")
    @ForeignCollectionField(columnName = STEPS_COL_NAME, eager = true, orderColumnName = "sequence")
    protected ForeignCollection<RSRecipeStep> mSteps;

    /**
     * The nutrition data.
     */
    @SuppressWarnings("unused")
    @ForeignCollectionField(columnName = NUTRITION_DATA_COL_NAME, eager = true, orderColumnName = "sequence")
    protected ForeignCollection<RSRecipeNutrition> mNutritionData;

    /**
     * The ingredients.
     */
    @SuppressWarnings("unused")
    @ForeignCollectionField(columnName = INGREDIENT_COL_NAME, eager = true, orderColumnName = "sequence")
    protected ForeignCollection<RSRecipeIngredient> mIngredients;


    /**
     * The images.
     */
    @SuppressWarnings("unused")
    @ForeignCollectionField(columnName = IMAGE_COL_NAME, eager = true, orderColumnName = RSRecipeImage.SEQUENCE_COL_NAME)
    protected ForeignCollection<RSRecipeImage> mImages;

    /**
     * The secondary categories.
     */
    @SuppressWarnings("unused")
    @ForeignCollectionField(columnName = SEC_CATEGORIES_COL_NAME, eager = true, orderColumnName = "sequence")
    protected ForeignCollection<RSRecipeSecondaryCategory> mSecondaryCategories;

    /**
     * Has no DATE_STRING dataType, unlike the other date fields, so it is stored with ORMLite's
     * default Date mapping.
     */
    @DatabaseField(columnName = LAST_VISITED_AT_COL_NAME)
    protected Date mLastVisitedAt;

    /**
     * The transient images.
     */
    protected List<RSRecipeImage> mTransientImages;

    /**
     * The transient ingredients.
     */
    protected List<RSRecipeIngredient> mTransientIngredients;

    /**
     * The transient steps.
     */
    protected List<RSRecipeStep> mTransientSteps;

    /**
     * The transient nutrition data.
     */
    protected List<RSRecipeNutrition> mTransientNutritionData;

    /**
     * The transient secondary categories.
     */
    protected List<RSSecondaryCategory> mTransientSecondaryCategories;

    /**
     * Whether or not this recipe was created as a sponsored recipe.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = IS_CREATED_AS_SPONSORED_COL_NAME, dataType = DataType.BOOLEAN)
    protected boolean mIsCreatedAsSponsored;

    /**
     * The sponsorship type.
     */
    @DatabaseField(columnName = SPONSORSHIP_TYPE_COL_NAME, defaultValue = "0", index = true)
    protected Integer mSponsorshipType;

    /**
     * Not mapped to a column, like the transient lists above. It lives only in memory and is false
     * on every recipe read back from the database, so it must be set again after each load.
     */
    protected boolean mPremiumRecipe;

    /**
     * The column default is true, but a Java instance starts false until it is set. Indexed, as is
     * the sponsorship type, for queries that filter on it.
     */
    @DatabaseField(columnName = IS_UPDATE_PENDING_COL_NAME, defaultValue = "true", index = true)
    protected boolean mIsUpdatePending;

    /**
     * The column default is 0, but on an instance built in memory the field stays null until set,
     * so callers that unbox it must handle null. The same holds for mSponsorshipType.
     */
    @DatabaseField(columnName = SPONSORED_RECIPE_SORT_ORDER, defaultValue = "0")
    protected Integer mSponsoredRecipeSortOrder;

    /**
     * Returns the recipe's id.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the recipe's id.
     *
     * @param id a {@link java.lang.String} object.
     */
    public void setId(String id) {
        // The id is the primary key and is not generated, so it must be set before the recipe is
        // created. Changing it on a saved recipe points it at a different row.
        this.mId = id;
    }

    /**
     * Returns the recipe's title.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Never null, since a missing title gives an empty string, so callers can sort or compare
     * without checks. Lowercasing uses the default locale.
     */
    public String getTitleLowerCase() {
        return mTitle != null ? mTitle.toLowerCase() : "";
    }

    /**
     * Sets the recipe's title.
     *
     * @param title a {@link java.lang.String} object.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }


    /**
     * Returns the recipe's total time.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTotalTime() {
        return mTotalTime;
    }

    /**
     * Sets the recipe's total time.
     *
     * @param totalTime a {@link java.lang.String} object.
     */
    public void setTotalTime(String totalTime) {
        this.mTotalTime = totalTime;
    }

    public String getHandsOnTime() {
        return mHandsOnTime;
    }

    public void setHandsOnTime(String handsOnTime) {
        this.mHandsOnTime = handsOnTime;
    }

    /**
     * Returns the recipe's tip.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTip() {
        // Treats the literal text "null" in any case as no tip. Example: "NULL" and null both give
        // "", while "Chill first" is returned as is.
        return (mTip != null && !"null".equals(mTip.toLowerCase())) ? mTip : "";
    }

    /**
     * Sets the recipe's tip.
     *
     * @param tip a {@link java.lang.String} object.
     */
    public void setTip(String tip) {
        this.mTip = tip;
    }

    /**
     * Returns the recipe's json link.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getJsonLink() {
        return mJsonLink;
    }

    /**
     * Sets the recipe's json link.
     *
     * @param jsonLink a {@link java.lang.String} object.
     */
    public void setJsonLink(String jsonLink) {
        this.mJsonLink = jsonLink;
    }

    /**
     * Returns the recipe's html link.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getHtmlLink() {
        return mHtmlLink;
    }

    /**
     * <p>setHtmlLink.</p>
     *
     * @param link a {@link java.lang.String} object.
     */
    public void setHtmlLink(String link) {
        this.mHtmlLink = link;
    }

    /**
     * Returns the recipe's headline.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getHeadline() {
        return mHeadline;
    }

    /**
     * Sets the recipe's headline.
     *
     * @param headline a {@link java.lang.String} object.
     */
    public void setHeadline(String headline) {
        this.mHeadline = headline;
    }

    /**
     * Returns the recipe note.
     *
     * @return a {@link com.alralor.realsimple.nttc.model.RSRecipeNote} object.
     */
    public RSRecipeNote getNote() {
        return mNote;
    }

    /**
     * Sets the recipe note.
     *
     * @param note a {@link com.alralor.realsimple.nttc.model.RSRecipeNote} object.
     */
    public void setNote(RSRecipeNote note) {
        this.mNote = note;
    }


    /**
     * Returns the recipe video.
     *
     * @return a {@link com.alralor.realsimple.nttc.model.RSRecipeVideo} object.
     */
    public RSRecipeVideo getVideo() {
        return mVideo;
    }

    /**
     * Sets the recipe video.
     *
     * @param video a {@link com.alralor.realsimple.nttc.model.RSRecipeVideo} object.
     */
    public void setVideo(RSRecipeVideo video) {
        this.mVideo = video;
    }


    /**
     * Returns the recipe's calories.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getCalories() {
        return mCalories;
    }

    /**
     * <p>setCalories.</p>
     *
     * @param calories a {@link java.lang.String} object.
     */
    public void setCalories(String calories) {
        this.mCalories = calories;
    }

    /**
     * Returns the recipe's serving.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getServing() {
        return mServing;
    }

    /**
     * Sets the recipe's serving.
     *
     * @param serving a {@link java.lang.String} object.
     */
    public void setServing(String serving) {
        this.mServing = serving;
    }


    /**
     * Returns the recipe's main ingredient.
     *
     * @return a {@link com.alralor.realsimple.nttc.model.RSCategory} object.
     */
    public RSCategory getMainIngredient() {
        return mMainIngredient;
    }

    /**
     * Sets the recipe's main ingredient.
     *
     * @param mainIngredient a {@link com.alralor.realsimple.nttc.model.RSCategory} object.
     */
    public void setMainIngredient(RSCategory mainIngredient) {
        this.mMainIngredient = mainIngredient;
    }


    /**
     * Returns the recipe's main dish.
     *
     * @return a {@link com.alralor.realsimple.nttc.model.RSSecondaryCategory} object.
     */
    public RSSecondaryCategory getMainDish() {
        return mMainDish;
    }

    /**
     * Sets the recipe's main dish.
     *
     * @param mainDish a {@link com.alralor.realsimple.nttc.model.RSSecondaryCategory} object.
     */
    public void setMainDish(RSSecondaryCategory mainDish) {
        this.mMainDish = mainDish;
    }


    /**
     * Returns a collection of recipe images.
     *
     * @return a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public ForeignCollection<RSRecipeImage> getImages() {
        return mImages;
    }

    /**
     * <p>setImages.</p>
     *
     * @param images a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public void setImages(ForeignCollection<RSRecipeImage> images) {
        this.mImages = images;
    }

    /**
     * Returns a collection of ingredients.
     *
     * @return a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public ForeignCollection<RSRecipeIngredient> getIngredients() {
        return mIngredients;
    }

    /**
     * <p>setIngredients.</p>
     *
     * @param ingredients a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public void setIngredients(ForeignCollection<RSRecipeIngredient> ingredients) {
        this.mIngredients = ingredients;
    }

    /**
     * Returns a collection of nutrition data.
     *
     * @return a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public ForeignCollection<RSRecipeNutrition> getNutritionData() {
        return mNutritionData;
    }

    /**
     * Sets a collection of nutrition data.
     *
     * @param nutritionData a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public void setNutritionData(ForeignCollection<RSRecipeNutrition> nutritionData) {
        this.mNutritionData = nutritionData;
    }

    /**
     * Returns a collection of steps.
     *
     * @return a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public ForeignCollection<RSRecipeStep> getSteps() {
        return mSteps;
    }

    /**
     * Sets a collection of steps.
     *
     * @param steps a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public void setSteps(ForeignCollection<RSRecipeStep> steps) {
        this.mSteps = steps;
    }

    /**
     * Returns a collcetion of secondary categories.
     *
     * @return a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public ForeignCollection<RSRecipeSecondaryCategory> getSecondaryCategories() {
        return mSecondaryCategories;
    }

    /**
     * Sets a collection of secondary categories.
     *
     * @param secondaryCategories a {@link com.j256.ormlite.dao.ForeignCollection} object.
     */
    public void setSecondaryCategories(ForeignCollection<RSRecipeSecondaryCategory> secondaryCategories) {
        this.mSecondaryCategories = secondaryCategories;
    }

    /**
     * Returns the recipe's published date.
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getPublishedDate() {
        return mPublishedDate;
    }

    /**
     * Sets the recipe's published date.
     *
     * @param publishedDate a {@link java.util.Date} object.
     */
    public void setPublishedDate(Date publishedDate) {
        this.mPublishedDate = publishedDate;
    }

    /**
     * Returns the recipe's last modified date.
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    /**
     * <p>setLastModifiedDate.</p>
     *
     * @param lastModifiedDate a {@link java.util.Date} object.
     */
    public void setLastModifiedDate(Date lastModifiedDate) {
        this.mLastModifiedDate = lastModifiedDate;
    }


    /**
     * Returns the recipe's expired date.
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Sets the recipe's expired date.
     *
     * @param expirationDate a {@link java.util.Date} object.
     */
    public void setExpirationDate(Date expirationDate) {
        this.mExpirationDate = expirationDate;
    }


    /**
     * Returns whether or not the recipe has been marked as deleted by the user.
     *
     * @return a boolean.
     */
    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Sets whether or not the recipe has been marked as deleted by the user.
     *
     * @param deleted a boolean.
     */
    public void setDeleted(boolean deleted) {
        this.mIsDeleted = deleted;
    }

    /**
     * Returns whether or not the recipe been marked as a favorite by the user.
     *
     * @return a boolean.
     */
    public boolean isFavorited() {
        return mIsFavorited;
    }

    /**
     * Sets whether or not the recipe been marked as a favorite by the user.
     *
     * @param favorited a boolean.
     */
    public void setFavorited(boolean favorited) {
        this.mIsFavorited = favorited;
    }


    /**
     * Returns whether or not this recipe was created as a sponsored recipe.
     *
     * @return a boolean indicating whether or not the recipe was created as a sponsored recipe.
     */
    public boolean isCreatedAsSponsored() {
        return mIsCreatedAsSponsored;
    }

    /**
     * Sets whether or not this recipe was created as a sponsored recipe.
     *
     * @param createdAsSponsored a boolean indicating whether or not the recipe was created as a
     *                           sponsored recipe.
     */
    public void setCreatedAsSponsored(boolean createdAsSponsored) {
        this.mIsCreatedAsSponsored = createdAsSponsored;
    }

    /**
     * <p>isUpdatePending.</p>
     *
     * @return a boolean.
     */
    public boolean isUpdatePending() {
        return mIsUpdatePending;
    }

    /**
     * <p>setUpdatePending.</p>
     *
     * @param isUpdatePending a boolean.
     */
    public void setUpdatePending(boolean isUpdatePending) {
        this.mIsUpdatePending = isUpdatePending;
    }

    /**
     * Returns the last "visited at" date.
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getLastVisitedAt() {
        return mLastVisitedAt;
    }

    /**
     * Sets the last "visited at" date.
     *
     * @param lastVisitedAt a {@link java.util.Date} object.
     */
    public void setLastVisitedAt(Date lastVisitedAt) {
        this.mLastVisitedAt = lastVisitedAt;
    }

    /**
     * Returns a list of transient images.
     *
     * @return a {@link java.util.List} object.
     */
    public List<RSRecipeImage> getTransientImages() {
        return mTransientImages;
    }

    /**
     * Sets a list of transient images.
     *
     * @param transientImages a {@link java.util.List} object.
     */
    public void setTransientImages(List<RSRecipeImage> transientImages) {
        this.mTransientImages = transientImages;
    }

    /**
     * Sets a list of transient ingredients.
     *
     * @param transientIngredients a {@link java.util.List} object.
     */
    public void setTransientIngredients(List<RSRecipeIngredient> transientIngredients) {
        this.mTransientIngredients = transientIngredients;
    }

    /**
     * Returns a list of transient ingredients.
     *
     * @return a {@link java.util.List} object.
     */
    public List<RSRecipeIngredient> getTransientIngredients() {
        return mTransientIngredients;
    }

    /**
     * Returns a list of transient steps.
     *
     * @return a {@link java.util.List} object.
     */
    public List<RSRecipeStep> getTransientSteps() {
        return mTransientSteps;
    }

    /**
     * Sets a list of transient steps.
     *
     * @param transientSteps a {@link java.util.List} object.
     */
    public void setTransientSteps(List<RSRecipeStep> transientSteps) {
        this.mTransientSteps = transientSteps;
    }

    /**
     * Returns a list of transient nutrition data.
     *
     * @return a {@link java.util.List} object.
     */
    public List<RSRecipeNutrition> getTransientNutritions() {
        return mTransientNutritionData;
    }

    /**
     * Sets a list of transient nutrition data.
     *
     * @param transientNutritionData a {@link java.util.List} object.
     */
    public void setTransientNutritions(List<RSRecipeNutrition> transientNutritionData) {
        this.mTransientNutritionData = transientNutritionData;
    }

    /**
     * Returns a list of transient secondary categories.
     *
     * @return a {@link java.util.List} object.
     */
    public List<RSSecondaryCategory> getTransientSecondaryCategories() {
        return mTransientSecondaryCategories;
    }

    /**
     * Sets a list of transient secondary categories.
     *
     * @param transientSecondaryCategories a {@link java.util.List} object.
     */
    public void setTransientSecondaryCategories(List<RSSecondaryCategory> transientSecondaryCategories) {
        this.mTransientSecondaryCategories = transientSecondaryCategories;
    }

    /**
     * <p>Getter for the field <code>sponsorshipType</code>.</p>
     *
     * @return a {@link java.lang.Integer} object.
     */
    public Integer getSponsorshipType() {
        return mSponsorshipType;
    }

    /**
     * <p>Setter for the field <code>sponsorshipType</code>.</p>
     *
     * @param sponsorshipType a {@link java.lang.Integer} object.
     */
    public void setSponsorshipType(Integer sponsorshipType) {
        this.mSponsorshipType = sponsorshipType;
    }


    /**
     * Joins the main ingredient and main dish labels with " | " when both are present. A label
     * that is null, or exactly "null" (case sensitive here, unlike getTip), counts as absent, and
     * the separator is then left out. Example: "Chicken" and "Soup" give "Chicken | Soup", and
     * "null" with "Soup" gives "Soup".
     */
    public String getTaxonomyLabel() {
        // Return main ingredient & main dish labels, separated by pipe character,
        // or as available. Strip out the value "null".
        String ingredient = (this.mMainIngredient != null ? this.mMainIngredient.getLabel() : null);
        if ("null".equals(ingredient)) {
            ingredient = null;
        }

        String dish = (this.mMainDish != null ? this.mMainDish.getLabel() : null);
        if ("null".equals(dish)) {
            dish = null;
        }
        return (ingredient != null ? ingredient : "") + (ingredient != null && dish != null ? " | " : "") + (dish != null ? dish : "");
    }

    /**
     * Returns the first image whose size equals imageSize, or null when none matches. It reads the
     * foreign collection directly, so images must have been set or loaded before calling.
     */
    public RSRecipeImage getRecipeImage(RSImageSize imageSize) {
        RSRecipeImage defaultImage = null;

        // Only logs; the image count does not change which image is returned.
        if (this.getImages().size() > 1) {
            CustomLog.d(TAG, "found multiple sizes");
        }

        for (RSRecipeImage image : this.getImages()) {
            RSImageSize tmpSize = image.getSize();
            defaultImage = null;

            if (tmpSize == imageSize) {
                defaultImage = image;
                break;
            }
        }

        return defaultImage;
    }

    /**
     * Same lookup as getRecipeImage, but over a list the caller supplies, and it uses no state of
     * this recipe. A null or empty list, or no image of that size, returns null. The list must not
     * contain null elements.
     */
    public RSRecipeImage getRecipeImageFromImageList(List<RSRecipeImage> imageList, RSImageSize imageSize) {
        if (imageList == null || imageList.isEmpty()) {
            return null;
        }

        for (RSRecipeImage image : imageList) {
            RSImageSize tmpSize = image.getSize();
            if (tmpSize == imageSize) {
                return image;
            }
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when the images collection is unset, unlike the other
     * AsList methods. Otherwise it copies the images into a new ArrayList in collection order, so
     * adding to or removing from the result leaves the collection untouched.
     */
    public List<RSRecipeImage> getRecipeImagesAsList() {
        if (this.getImages() == null) {
            return null;
        }

        List<RSRecipeImage> imagesList = new ArrayList<RSRecipeImage>();
        for (RSRecipeImage image : this.getImages()) {
            imagesList.add(image);
        }
        return imagesList;
    }

    /**
     * Never returns null. Keeps only entries whose name is present and is not the text "null" in
     * any case. Example: names "Salt", "NULL" and a null name give a list holding only the Salt
     * entry.
     */
    public List<RSRecipeIngredient> getIngredientsAsList() {
        List<RSRecipeIngredient> ingredientList = new ArrayList<RSRecipeIngredient>();

        if (this.getIngredients() == null) {
            return ingredientList;
        }

        for (RSRecipeIngredient ingredient : this.getIngredients()) {
            String name = ingredient != null ? ingredient.getName() : null;
            if (name != null && !"null".equals(name.toLowerCase())) {
                ingredientList.add(ingredient);
            }
        }
        return ingredientList;
    }

    /**
     * Never returns null. It drops only null entries and keeps every other step in collection
     * order.
     */
    public List<RSRecipeStep> getStepsAsList() {
        List<RSRecipeStep> stepList = new ArrayList<RSRecipeStep>();

        if (this.getSteps() == null) {
            return stepList;
        }

        for (RSRecipeStep step : this.getSteps()) {
            if (step != null) {
                stepList.add(step);
            }
        }

        return stepList;
    }

    /**
     * Same filtering as getIngredientsAsList: null entries, null names and names equal to "null"
     * in any case are left out. An unset collection gives an empty list.
     */
    public List<RSRecipeNutrition> getNutritionDataAsList() {
        List<RSRecipeNutrition> nutritionList = new ArrayList<RSRecipeNutrition>();

        if (this.getNutritionData() == null) {
            return nutritionList;
        }

        for (RSRecipeNutrition nutrition : this.getNutritionData()) {
            String name = nutrition != null ? nutrition.getName() : null;

            if (name != null && !"null".equals(name.toLowerCase())) {
                nutritionList.add(nutrition);
            }
        }

        return nutritionList;
    }

    public void setPremiumRecipe(boolean isPremiumRecipe) {
        this.mPremiumRecipe = isPremiumRecipe;
    }

    public boolean isPremiumRecipe() {
        return this.mPremiumRecipe;
    }

    public Integer getSponsoredRecipeSortOrder() {
        return mSponsoredRecipeSortOrder;
    }

    public void setSponsoredRecipeSortOrder(Integer sponsoredRecipeSortOrder) {
        mSponsoredRecipeSortOrder = sponsoredRecipeSortOrder;
    }
}
