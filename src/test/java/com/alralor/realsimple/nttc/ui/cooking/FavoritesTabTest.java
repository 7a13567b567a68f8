/*
 * Builds the favourites tab's content through the app, then checks it. The lemon chicken skillet
 * is saved as a favourite and the chicken and avocado wraps is only opened, then the tab is
 * checked. Rows come first-favourites, then the recently viewed header and its recipes. Edit mode
 * then deletes the favourite. The list must then open on the header with an empty-favourites
 * message, and the stored flag must be cleared.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J13: the favourites tab lists the favourites and the recently visited recipes; edit deletes one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    @Test
    public void favouritesTabListsFavouritesAndRecentAndDeletes() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        CookingHost.save(home, R.id.add_to_favorites);
        // Back returns from the detail to the same recipe list, so the second recipe is opened
        // from it.
        home.onBackPressed();
        // The wraps are opened but not saved, so they appear only under recently viewed.
        CookingHost.openRow(home.findViewById(R.id.pagerContentView), R.id.recipeListView, "Chicken and Avocado Wraps",
                R.id.display_step_by_step_button);

        CookingHost.selectTab(home, "Favorites");
        View page = home.findViewById(R.id.favorite_page_container);
        // The header row shows once the tab's list has loaded.
        assertTrue(AppHost.runUntil(() -> CookingHost.row(page.findViewById(R.id.RecipeListId), "RECENTLY VIEWED") != null, 10000));
        ViewGroup list = (ViewGroup) page.findViewById(R.id.RecipeListId);
        // Only the first three entries are compared: the favourite, the header, then the latest
        // visit.
        assertEquals(Arrays.asList("lemon chicken skillet", "RECENTLY VIEWED", "chicken and avocado wraps"),
                CookingHost.titles(list).subList(0, 3));

        // Edit mode shows each row's delete control used on the next line.
        page.findViewById(R.id.EditFavoritesBtnId).performClick();
        CookingHost.row(list, "lemon chicken skillet").findViewById(R.id.delete).performClick();
        assertTrue(AppHost.runUntil(() -> CookingHost.titles(list).get(0).equals("RECENTLY VIEWED"), 5000));
        // titles() adds a row's header texts before its title, so the first row gives the header
        // and then the empty message, followed by the wraps.
        assertEquals(Arrays.asList("RECENTLY VIEWED", "No favorites yet.", "chicken and avocado wraps"),
                CookingHost.titles(list).subList(0, 3));
        assertTrue(list.getChildAt(0).findViewById(R.id.recent_recipes_header_empty_fav_list).isShown()); // "No favorites yet."
        // The delete also clears the stored favourite flag, not just the row.
        assertFalse(DatabaseHelper.getInstance().getProfileRecipeDao().queryForId("10000000001").isFavorited());
    }
}
