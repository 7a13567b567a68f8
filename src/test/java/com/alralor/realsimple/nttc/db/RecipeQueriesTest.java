package com.alralor.realsimple.nttc.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the browse queries on the server's five recipes (ids ...01 to ...05): selection,
 * search, the sponsored collection and its sponsor, and deleted or expired rows leaving them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeQueriesTest {

    @Test
    public void selectionSearchAndSponsoredQueriesFollowTheirRules() throws Exception {
        AppHost.startHome();
        RecipeDao recipes = DatabaseHelper.getInstance().getRecipeDao();
        RecipeSponsorDao sponsors = DatabaseHelper.getInstance().getRecipeSponsorDao();

        // ingredient and dish ids, or "all"; the time is an upper bound; sponsored rows first,
        // then the longest, then the newest
        assertEquals(asList("03", "05", "01", "04", "02"), ids(recipes.cursorForRecipeSelection("all", "all", "40")));
        assertEquals(asList("04", "02"), ids(recipes.cursorForRecipeSelection("all", "all", "20")));
        assertEquals(asList("01", "04"), ids(recipes.cursorForRecipeSelection("poultry", "all", "40")));
        assertEquals(asList("04"), ids(recipes.cursorForRecipeSelection("all", "sandwiches", "40")));

        // every word in the title, or any word in the ingredient or the dish label
        assertEquals(asList("04"), ids(recipes.cursorForSearchRecipes("Chicken Wraps")));
        assertEquals(asList("05", "02"), ids(recipes.cursorForSearchRecipes("pasta")));
        assertEquals(asList("04"), ids(recipes.cursorForSearchRecipes("sandwiches")));
        assertEquals(asList(), ids(recipes.cursorForSearchRecipes("cook's")));

        assertEquals(asList("03"), ids(recipes.cursorForSponsoredRecipes()));
        assertEquals("Stand-in Seafood Co.", sponsors.getCategorySponsor(1).getName());

        // deleted and expired recipes leave every list; an expired sponsor has no tile
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("UPDATE RSRecipe SET isDeleted = 1 WHERE _id = '10000000004'");
        db.execSQL("UPDATE RSRecipe SET expirationDate = '2015-01-01 00:00:00.000000'"
                + " WHERE _id IN ('10000000002', '10000000003')");
        assertEquals(asList("05", "01"), ids(recipes.cursorForRecipeSelection("all", "all", "40")));
        assertEquals(asList("01"), ids(recipes.cursorForSearchRecipes("chicken")));
        assertEquals(asList(), ids(recipes.cursorForSponsoredRecipes()));
        db.execSQL("UPDATE RSRecipeSponsor SET expirationDate = '2015-01-01 00:00:00.000000'");
        assertNull(sponsors.getCategorySponsor(1));
    }

    /** The rows' recipe ids, by their last two digits. */
    private static List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("_id")).substring(9));
        }
        cursor.close();
        return ids;
    }
}
