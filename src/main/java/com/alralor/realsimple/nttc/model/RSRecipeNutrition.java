/*
 * ORMLite entity for one nutrition entry of a recipe, such as a named value with amount and unit.
 * It is stored in the RSRecipeNutrition table and keyed by a string id in the nutritionId column.
 * Each row points at its recipe through an indexed foreign key, with a sequence number saved next
 * to the values.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeNutritionDao;

@DatabaseTable(tableName = "RSRecipeNutrition", daoClass = RecipeNutritionDao.class)
public class RSRecipeNutrition {

    // region Column Names
    public static final String ID_COLUMN_NAME = "nutritionId";
    public static final String SEQUENCE_COLUMN_NAME = "sequence";
    public static final String AMOUNT_COL_NAME = "amount";
    public static final String UNIT_COL_NAME = "unit";
    public static final String NAME_COL_NAME = "name";
    public static final String RECIPE_ID_COL_NAME = "recipeId";
    public static final String TAG = RSRecipeNutrition.class.getCanonicalName();
    // endregion

    // region Fields
    @DatabaseField(id = true, columnName = ID_COLUMN_NAME)
    protected String mId;

    /**
     * A nullable Integer, so a row saved without a sequence keeps null instead of 0.
     */
    @DatabaseField(columnName = SEQUENCE_COLUMN_NAME)
    protected Integer mSequence;

    /**
     * The amount is kept as text, so this class does no numeric parsing or validation of it.
     */
    @DatabaseField(columnName = AMOUNT_COL_NAME)
    protected String mAmount;

    @DatabaseField(columnName = UNIT_COL_NAME)
    protected String mUnit;

    @DatabaseField(columnName = NAME_COL_NAME)
    protected String mName;

    /**
     * The recipe object is loaded automatically on read but is not inserted on save. The recipe
     * must already exist for the stored id to be meaningful.
     */
    @DatabaseField(columnName = RECIPE_ID_COL_NAME, foreignAutoRefresh = true, index = true, foreign = true, foreignAutoCreate = false)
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

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        this.mAmount = amount;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public RSRecipe getRecipe() {
        return mRecipe;
    }

    public void setRecipe(RSRecipe mRecipe) {
        this.mRecipe = mRecipe;
    }

    // endregion
}
