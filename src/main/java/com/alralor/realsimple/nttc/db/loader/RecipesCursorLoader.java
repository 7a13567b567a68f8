/*
 * Loads a cursor of recipes that match three selection criteria, by passing them to RecipeDao on
 * the loader's background thread. The criteria are read from the Bundle once, in the constructor,
 * so a new set of criteria needs a new loader.
 */
package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;

public class RecipesCursorLoader extends AbstractCursorLoader {
	private String mMainIngredientCategoryId;
	private String mMainDishTypeCategoryId;
	private String mTimeId;
		
	/**
	 * args must be non-null. A missing key leaves its field null, and that null is passed on to
	 * the DAO unchanged.
	 */
	public RecipesCursorLoader(Context ctx, Bundle args) {
		super(ctx);
		mMainIngredientCategoryId = args.getString(RecipeSelectionCriteria.MAIN_INGREDIENT_CATEGORY_ID_KEY);
		mMainDishTypeCategoryId = args.getString(RecipeSelectionCriteria.MAIN_DISH_CATEGORY_ID_KEY);
		mTimeId = args.getString(RecipeSelectionCriteria.TOTAL_TIME_ID_KEY);
	}
	
	protected Cursor buildCursor() {return 	null;}

	@Override
	public Cursor loadInBackground() {
		Cursor data = null;
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			data = recipeDao.cursorForRecipeSelection(mMainIngredientCategoryId, mMainDishTypeCategoryId, mTimeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
