package com.alralor.realsimple.nttc.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rules of the favourites, shopping-list and rating rows: each action keeps the other state,
 * a removal keeps the row for the next sync, only rows changed since the last fetch are out of
 * sync, and community resources land in the field their content id prefix names.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRecipeDaoTest {

    @Test
    public void profileRowsKeepOtherStateAndSyncByTimeAndPrefix() throws Exception {
        ProfileRecipeDao dao = DatabaseHelper.getInstance().getProfileRecipeDao();
        RSRecipe recipe = recipe("9001");
        dao.addRecipeRating(recipe, 3);
        dao.addRecipeToShoppingList(recipe);
        Date lastFetch = new Date();
        Thread.sleep(20);
        dao.addRecipeToFavoriteList(recipe);
        dao.markDeletedFromShoppingList(recipe("9002")); // no profile row: none is made

        RSProfileRecipe row = dao.queryForId("9001");
        assertTrue(row.isFavorited() && row.isInShoppingList());
        assertEquals(3, row.getRating());
        assertEquals(asList("9001"), ids(dao.getOutOfSyncFavoritedRecipes(lastFetch)));
        assertEquals(asList(), ids(dao.getOutOfSyncShoppingListRecipes(lastFetch)));
        assertEquals(asList(), ids(dao.getOutOfSyncRatings(lastFetch)));

        dao.markDeletedFromShoppingList(recipe);
        row = dao.queryForId("9001");
        assertFalse(row.isInShoppingList());
        assertTrue(row.isFavorited());
        assertEquals(asList("9001"), ids(dao.getOutOfSyncShoppingListRecipes(lastFetch)));
        assertEquals(1, dao.countOf());

        // community resources fill the field their content id prefix names
        Date then = new Date(1420070400000L);
        dao.addCommunityResourceAsProfileRecipe(asList(
                (CommunityResource) new CommunityResourceImpl("9003", then, null),
                new CommunityResourceImpl("SL--9003", then, null),
                new CommunityResourceImpl("RATE--9004", then, new CommunityRating(2, then))));

        RSProfileRecipe both = dao.queryForId("9003");
        assertTrue(both.isFavorited() && both.isInShoppingList());
        assertEquals(then, both.getFavoritedAt());
        RSProfileRecipe rated = dao.queryForId("9004");
        assertEquals(5, rated.getRating());
        assertFalse(rated.isFavorited() || rated.isInShoppingList());
        assertEquals(3, dao.countOf());

        // ratings come back under the bare recipe id with their real score
        dao.updateRecipeRatings(asList((CommunityResource) new CommunityResourceImpl("9004", then, new CommunityRating(2, then))));
        assertEquals(2, dao.queryForId("9004").getRating());
    }

    /** A stored recipe with the given id, as the detail's recipe always is. */
    private static RSRecipe recipe(String id) throws Exception {
        RSRecipe recipe = new RSRecipe();
        recipe.setId(id);
        DatabaseHelper.getInstance().getRecipeDao().createOrUpdate(recipe);
        return recipe;
    }

    private static List<String> ids(List<RSProfileRecipe> rows) {
        List<String> ids = new ArrayList<>();
        for (RSProfileRecipe row : rows) {
            ids.add(row.getProfileRecipeId());
        }
        return ids;
    }
}
