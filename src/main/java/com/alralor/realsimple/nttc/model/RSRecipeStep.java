/*
 * ORMLite entity for one instruction step of a recipe: the step text, a sequence number and an
 * indexed foreign key to the owning RSRecipe, stored in the RSRecipeStep table.
 */
package com.alralor.realsimple.nttc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.realsimple.nttc.db.dao.RecipeStepDao;

@DatabaseTable(tableName = "RSRecipeStep", daoClass = RecipeStepDao.class)
public class RSRecipeStep {
	
	// region Column Names
	public static final String ID_COL_NAME = "stepId";
	public static final String SEQUENCE_COL_NAME = "sequence";
	public static final String STEP_COL_NAME = "step";
	public static final String RECIPE_ID_COL_NAME = "recipeId";
	public static final String TAG = RSRecipeStep.class.getCanonicalName();
	// endregion
	
	// region Fields
	@DatabaseField(id = true, columnName = ID_COL_NAME)
	protected String mId;
	
	/**
	 * A nullable Integer that is saved next to the step text. This class never reads it, so any
	 * ordering is left to the code that loads steps.
	 */
	@DatabaseField(columnName = SEQUENCE_COL_NAME)
	protected Integer mSequence;

	@DatabaseField(columnName = STEP_COL_NAME)
	protected String mStep;
	
	/**
	 * Only the recipe id is saved. The recipe is auto-refreshed on load but never auto-created
	 * when a step is saved.
	 */
	@DatabaseField(foreign = true, columnName = RECIPE_ID_COL_NAME, index = true, foreignAutoRefresh = true, foreignAutoCreate = false)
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
	
	public String getStep() {
		return mStep;
	}
	
	public void setStep(String step) {
		this.mStep = step;
	}
	
	public RSRecipe getRecipe() {
		return mRecipe;
	}

	public void setRecipe(RSRecipe recipe) {
		this.mRecipe = recipe;
	}
	
	// endregion

}
