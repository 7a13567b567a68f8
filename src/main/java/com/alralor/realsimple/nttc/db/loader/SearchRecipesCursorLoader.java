/*
 * Loads a cursor of recipes that match one search token, taken from the Bundle when the loader is
 * built and passed to RecipeDao on the background thread.
 */
package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;

public class SearchRecipesCursorLoader extends AbstractCursorLoader {
	private String mSearchToken;
		
	public SearchRecipesCursorLoader(Context ctx, Bundle args) {
		super(ctx);
		// args must be non-null; an absent key leaves the token null.
		mSearchToken = args.getString(RecipeSelectionCriteria.SEARCH_RECIPE_TOKEN_KEY);
	}

	protected Cursor buildCursor() {return null;}

	@Override
	public Cursor loadInBackground() {
		Cursor data = null;
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			data = recipeDao.cursorForSearchRecipes(mSearchToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
