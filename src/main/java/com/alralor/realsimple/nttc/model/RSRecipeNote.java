/*
 * ORMLite entity for a free-text note attached to a recipe, stored in the RSRecipeNote table with
 * a string id and a foreign key to RSRecipe.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeNoteDao;

@DatabaseTable(tableName = "RSRecipeNote", daoClass = RecipeNoteDao.class)
public class RSRecipeNote {
	
	// region Column Names
	public static final String ID_COL_NAME = "id";
	public static final String RECIPE_ID_COL_NAME = "recipeId";
	public static final String NOTE_TEXT_COL_NAME = "noteText";
	public static final String TAG = RSRecipeNote.class.getCanonicalName();
	// endregion
	
	// region Fields
	@DatabaseField(id = true, columnName = ID_COL_NAME)
	protected String mId;

	@DatabaseField(columnName = NOTE_TEXT_COL_NAME)
	protected String mNoteText;

	/**
	 * Stores only the recipe id. The recipe is auto-refreshed when a note is loaded but is never
	 * auto-created on save, and the column is indexed for per-recipe queries.
	 */
	@DatabaseField(columnName= RECIPE_ID_COL_NAME, foreignAutoRefresh = true, index = true, foreign = true, foreignAutoCreate = false)
	protected RSRecipe mRecipe;

	// endregion
	
	// region Getters and Setters
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getNoteText() {
		return mNoteText;
	}

	public void setNoteText(String NoteText) {
		this.mNoteText = NoteText;
	}

	public RSRecipe getRecipe() {
        return mRecipe;
    }
	
	public void setRecipe(RSRecipe recipe) {
        this.mRecipe = recipe;
    }
	
	// endregion
}
