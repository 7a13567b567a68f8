/*
 * Builds, on the loader's background thread, one flat list of recipe rows: the favorited recipes
 * first, then the recently visited ones, read from two cursors that RecipeDao supplies. Each
 * cursor row is copied into a new RecipeDataFromCursor and then the cursor is closed, so the
 * caller receives plain objects rather than open cursors. The first recently visited row is marked
 * as a header. Every recently visited row also records whether the favorites part came out empty.
 */
package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRecipesListLoader extends RecipesCursorToArrayLoader {
	public FavoriteRecipesListLoader(Context ctx){
		super(ctx);
	}

	@Override
	public List<RecipeDataFromCursor> loadInBackground() {
		List<RecipeDataFromCursor> resultSet = new ArrayList<RecipeDataFromCursor>();
		
		Cursor cursor = getCursor();
		// Set to true as soon as one favorite row is read. It is then copied, inverted, into every
		// recently visited row.
		boolean favRecipeExists = false;
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				RecipeDataFromCursor row = new RecipeDataFromCursor();
				RecipeDataFromCursor.loadFromRecipeCursor(cursor, row);
				resultSet.add(row);
				favRecipeExists = true;
			}
			// Closing is possible here because each row has already been copied out, and the
			// result list keeps no reference to this cursor.
			cursor.close();
		}
		Cursor recentVisitedCursor = getRecentVisitedCursor();
		if (recentVisitedCursor != null) {
			// Only the first recently visited row gets mIsHeader true. For example, three
			// favorites and two visited recipes give five items, and only the fourth is a header.
			// With zero favorites, that header also carries mIsHeaderWithEmptyFavoritesList true.
			boolean isHeader = true;
			for (recentVisitedCursor.moveToFirst(); !recentVisitedCursor.isAfterLast(); recentVisitedCursor.moveToNext()) {
				RecipeDataFromCursor row = new RecipeDataFromCursor();
				row.mIsHeader = isHeader;
				row.mIsHeaderWithEmptyFavoritesList = !favRecipeExists; //Fav recipe is empty
				isHeader = false;
				RecipeDataFromCursor.loadFromRecipeCursor(recentVisitedCursor, row);
				resultSet.add(row);
			}
			recentVisitedCursor.close();
		}
		return resultSet;
	}
	
	protected Cursor getCursor() {
		Cursor cursor = null;
		// A Loader's getContext() returns the application context, so this cast holds only when
		// the app's Application class is RealSimpleNttcApplication.
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			cursor = recipeDao.cursorForFavoritedRecipes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;		
	}
	
	protected Cursor getRecentVisitedCursor() {
		Cursor cursor = null;
		RealSimpleNttcApplication application = (RealSimpleNttcApplication)getContext();
		RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
		try {
			cursor = recipeDao.cursorForRecentlyVisitedRecipes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;		
	}
}
