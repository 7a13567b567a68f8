/*
 * ORMLite entity for one ingredient line of a recipe: its amount, unit, name, shopping data,
 * sequence, pantry flag and the owning RSRecipe. Apart from the getters and setters, three methods
 * transform the raw values. getShoppingData turns missing, literal "null" or any casing of "other"
 * shopping data into the single SHOPPING_OTHER value. The two format helpers join the amount, unit
 * and name into display text. Those helpers skip any part that is empty or holds the text "null".
 */
package com.alralor.realsimple.nttc.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeIngredientDao;

@DatabaseTable(tableName = "RSRecipeIngredient", daoClass= RecipeIngredientDao.class)
public class RSRecipeIngredient {

    /**
     * Fallback value from getShoppingData, and the canonical spelling it returns in place of any
     * casing of "other".
     */
    public static final String SHOPPING_OTHER = "Other";

    // region Column Names
    public static final String ID_COL_NAME = "ingredientId";
    public static final String SEQUENCE_COL_NAME = "sequence";
    public static final String AMOUNT_COL_NAME = "amount";
    public static final String NAME_COL_NAME = "name";
    public static final String SHOPPING_DATA_COL_NAME = "shoppingData";
    public static final String UNIT_COL_NAME = "unit";
    public static final String RECIPE_ID_COL_NAME = "recipeId";
    public static final String IN_PANTRY_COL_NAME = "in_pantry";
    public static final String TAG = RSRecipeIngredient.class.getCanonicalName();
    // endregion

    // region Fields
    @DatabaseField(id = true, columnName = ID_COL_NAME)
    protected String mId;

    @DatabaseField(columnName = SEQUENCE_COL_NAME)
    protected Integer mSequence;

    @DatabaseField(columnName = AMOUNT_COL_NAME)
    protected String mAmount;

    @DatabaseField(columnName = NAME_COL_NAME)
    protected String mName;

    @DatabaseField(columnName = SHOPPING_DATA_COL_NAME)
    protected String mShoppingData;

    @DatabaseField(columnName = UNIT_COL_NAME)
    protected String mUnit;

    /**
     * Only the recipe id is stored in this column. Because foreignAutoRefresh is set, ORMLite
     * loads the full recipe whenever an ingredient is read. foreignAutoCreate is false, so saving
     * an ingredient never inserts the recipe; the recipe has to be saved on its own. The index
     * speeds up lookups of ingredients by recipe id.
     */
    @DatabaseField(columnName = RECIPE_ID_COL_NAME, foreign = true, foreignAutoRefresh = true, index = true, foreignAutoCreate = false)
    protected RSRecipe mRecipe;

    /**
     * A primitive boolean, so an ingredient that has never been set reads as false rather than
     * null.
     */
    @DatabaseField(columnName = IN_PANTRY_COL_NAME)
    protected boolean mInPantry;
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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getShoppingData() {
        // TextUtils.isEmpty is true for null, so it short-circuits before toLowerCase can hit a
        // null. Examples: null, "" or "null" gives "Other"; "OTHER" gives "Other"; "Produce" comes
        // back unchanged.
        return !TextUtils.isEmpty(mShoppingData) && !"null".equals(mShoppingData) && !SHOPPING_OTHER.toLowerCase().equals(mShoppingData.toLowerCase()) ?
            mShoppingData : SHOPPING_OTHER;
    }

    public void setShoppingData(String shoppingData) {
        this.mShoppingData = shoppingData;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public RSRecipe getRecipe() {
        return mRecipe;
    }

    public void setRecipe(RSRecipe recipe) {
        this.mRecipe = recipe;
    }

    public boolean isInPantry() {
        return mInPantry;
    }

    public void setInPantry(boolean pantry) {
        mInPantry = pantry;
    }

    // endregion

    // region Helper Methods
    public String getFormattedIngredient() {
        // Each part that is present adds itself plus one trailing space. With amount "1", unit
        // "cup" and name "flour" the result is "1 cup flour " with a final space. If all three
        // parts are missing, the result is "".
        String ingredientText = "";
        ingredientText += !TextUtils.isEmpty(mAmount) && !"null".equals(mAmount) ? mAmount + " " : "";
        ingredientText += !TextUtils.isEmpty(mUnit) && !"null".equals(mUnit) ? mUnit + " " : "";
        ingredientText += !TextUtils.isEmpty(mName) && !"null".equals(mName) ? mName + " " : "";
        return ingredientText;
    }

    /**
     * Same rules as getFormattedIngredient but without the amount. Unit "cup" and name "flour"
     * give "cup flour ".
     */
    public String getFormattedIngredientUnitAndName() {
        String ingredientText = "";
        ingredientText += !TextUtils.isEmpty(mUnit) && !"null".equals(mUnit) ? mUnit + " " : "";
        ingredientText += !TextUtils.isEmpty(mName) && !"null".equals(mName) ? mName + " " : "";
        return ingredientText;
    }
    // endregion
}
