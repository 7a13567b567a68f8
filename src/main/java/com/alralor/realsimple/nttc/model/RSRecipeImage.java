package com.alralor.realsimple.nttc.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeImageDao;

/**
 * One image of a recipe at one size. Many rows can point to the same recipe through the indexed
 * recipeId column.
 */
@DatabaseTable(tableName = "RSRecipeImage", daoClass = RecipeImageDao.class)
public class RSRecipeImage {

    /**
     * <p>Constant <code>ID_COL_NAME="recipeImageId"</code></p>
     */
    public static final String ID_COL_NAME = "recipeImageId";
    /**
     * <p>Constant <code>IMAGE_URL_COL_NAME="url"</code></p>
     */
    public static final String IMAGE_URL_COL_NAME = "url";
    /**
     * <p>Constant <code>ALIAS_THUMB_IMAGE_URL_COL_NAME="THUMB_IMAGE_URL_COL_NAME"</code></p>
     */
    public static final String ALIAS_THUMB_IMAGE_URL_COL_NAME = "THUMB_IMAGE_URL_COL_NAME";
    /**
     * <p>Constant <code>IMAGE_SIZE_COL_NAME="size"</code></p>
     */
    public static final String IMAGE_SIZE_COL_NAME = "size";
    /**
     * <p>Constant <code>SEQUENCE_COL_NAME="sequence"</code></p>
     */
    public static final String SEQUENCE_COL_NAME = "sequence";
    /**
     * <p>Constant <code>RECIPE_ID_COL_NAME="recipeId"</code></p>
     */
    public static final String RECIPE_ID_COL_NAME = "recipeId";
    /**
     * <p>Constant <code>CREDIT_COL_NAME="credit"</code></p>
     */
    public static final String CREDIT_COL_NAME = "credit";

    /**
     * The id.
     */
    @SuppressWarnings("unused")
    @DatabaseField(id = true, columnName = ID_COL_NAME)
    protected String mId;

    /**
     * The sequence.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = SEQUENCE_COL_NAME)
    protected Integer mSequence;

    /**
     * The url.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = IMAGE_URL_COL_NAME)
    protected String url;

    /**
     * The size.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = IMAGE_SIZE_COL_NAME, dataType = DataType.ENUM_INTEGER)
    protected RSImageSize size;

    /**
     * The recipe.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = RECIPE_ID_COL_NAME, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = false, index = true)
    protected RSRecipe mRecipe;

    /**
     * The credit.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = CREDIT_COL_NAME)
    protected String credit;

    /**
     * Returns the id.
     *
     * @return the id
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the id.
     *
     * @param id the id to set
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Returns the sequence.
     *
     * @return the sequence
     */
    public Integer getSequence() {
        return mSequence;
    }

    /**
     * Sets the sequence.
     *
     * @param sequence the sequence to set
     */
    public void setSequence(Integer sequence) {
        this.mSequence = sequence;
    }

    /**
     * Returns the url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url.
     *
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * <p>Getter for the field <code>size</code>.</p>
     *
     * @return a {@link com.alralor.realsimple.nttc.model.RSImageSize} object.
     */
    public RSImageSize getSize() {
        return size;
    }

    /**
     * <p>Setter for the field <code>size</code>.</p>
     *
     * @param size a {@link com.alralor.realsimple.nttc.model.RSImageSize} object.
     */
    public void setSize(RSImageSize size) {
        // Size is stored as the enum's ordinal via ENUM_INTEGER, so reordering RSImageSize
        // constants would change the meaning of saved rows.
        this.size = size;
    }

    /**
     * Returns the credit.
     *
     * @return the credit
     */
    public String getCredit() {
        return credit;
    }

    /**
     * Sets the credit.
     *
     * @param credit the credit to set
     */
    public void setCredit(String credit) {
        this.credit = credit;
    }


    public RSRecipe getRecipe() {
        return mRecipe;
    }

    /**
     * Auto create is off for this foreign field, so saving an image does not insert the recipe;
     * the recipe row must already exist.
     */
    public void setRecipe(RSRecipe recipe) {
        this.mRecipe = recipe;
    }

    /**
     * Shallow copy built through setters rather than super.clone(), so the class needs no
     * Cloneable. The new object shares the same recipe reference.
     */
    @Override
    public RSRecipeImage clone() {
        RSRecipeImage newCopy = new RSRecipeImage();

        newCopy.setUrl(this.getUrl());
        newCopy.setSize(this.getSize());
        newCopy.setCredit(this.getCredit());
        newCopy.setId(this.getId());
        newCopy.setSequence(this.getSequence());
        newCopy.setRecipe(this.getRecipe());

        return newCopy;
    }

    /**
     * Copies fields from source onto this image. Size is always copied, even when null. Url,
     * credit and id are copied only when non-empty, and sequence only when non-null, unless
     * copyNullFields is true. The recipe is never copied. Example: with copyNullFields false, a
     * source url of "" keeps this image's url.
     */
    public void copy(RSRecipeImage source, boolean copyNullFields) {
        this.setSize(source.getSize());
        if (!TextUtils.isEmpty(source.getUrl()) || copyNullFields) {
            this.setUrl(source.getUrl());
        }
        if (!TextUtils.isEmpty(source.getCredit()) || copyNullFields) {
            this.setCredit(source.getCredit());
        }
        if (!TextUtils.isEmpty(source.getId()) || copyNullFields) {
            this.setId(source.getId());
        }

        if (source.getSequence() != null || copyNullFields) {
            this.setSequence(source.getSequence());
        }
    }
}
