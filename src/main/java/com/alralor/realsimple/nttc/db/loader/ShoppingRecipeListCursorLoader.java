/*
 * Loads the cursor of shopping list recipes from RecipeDao on the loader's background thread. The
 * constructor accepts a Bundle but never reads it.
 */
package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;

public class ShoppingRecipeListCursorLoader extends AbstractCursorLoader {	
	public ShoppingRecipeListCursorLoader(Context ctx, Bundle args) {
		super(ctx);
	}

	protected Cursor buildCursor() {return 	null;}

	@Override
	public Cursor loadInBackground() {
		Cursor data = null;
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			data = recipeDao.cursorForShoppingListRecipes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
