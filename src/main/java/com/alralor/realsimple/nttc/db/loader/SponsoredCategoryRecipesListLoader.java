/*
 * Loads the cursor of sponsored recipes from RecipeDao on the loader's background thread. The
 * constructor's Bundle is accepted but not read.
 */
package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;

public class SponsoredCategoryRecipesListLoader extends AbstractCursorLoader {	
	public SponsoredCategoryRecipesListLoader(Context ctx, Bundle args) {
		super(ctx);
	}
	
	protected Cursor buildCursor() {return 	null;}

	@Override
	public Cursor loadInBackground() {
		Cursor data = null;
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			data = recipeDao.cursorForSponsoredRecipes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
