/*
 * ORMLite entity for a video attached to a recipe. It stores a player id and a title under a
 * string id, with an indexed foreign key to RSRecipe. No daoClass is named, so ORMLite uses its
 * default DAO for this table.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RSRecipeVideo")
public class RSRecipeVideo {

    // region Column Names
    public static final String ID_COL_NAME = "id";
    public static final String PLAYER_ID_COL_NAME = "playerId";
    public static final String TITLE_COL_NAME = "title";
    public static final String RECIPE_ID_COL_NAME = "recipeId";
    public static final String TAG = RSRecipeVideo.class.getCanonicalName();
    // endregion

    // region Fields
    @DatabaseField(id = true, columnName = ID_COL_NAME)
    protected String mId;

    /**
     * Kept as an opaque string; this class does not interpret it.
     */
    @DatabaseField(columnName = PLAYER_ID_COL_NAME)
    protected String mPlayerId;

    @DatabaseField(columnName = TITLE_COL_NAME)
    protected String mTitle;

    /**
     * The recipe is auto-refreshed on read and not auto-created on save. The index supports
     * fetching videos by recipe id.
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

    public String getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(String playerId) {
        this.mPlayerId = playerId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public RSRecipe getRecipe() {
        return mRecipe;
    }

    public void setRecipe(RSRecipe mRecipe) {
        this.mRecipe = mRecipe;
    }

    // endregion
}
