/*
 * Opens a recipe's shopping detail, which puts it on the shopping list. It then goes back to the
 * shopping tab, switches to edit mode and deletes the recipe's row. Two checks follow: the
 * empty-list message must appear on screen, and the stored profile recipe must no longer be
 * flagged as in the shopping list.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the shopping tab lists the recipe put on the list, opens its shopping detail, and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTabTest {

    @Test
    public void shoppingTabListsOpensAndDeletesTheRecipe() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        View page = CookingHost.openShoppingDetail(home);
        assertNotNull(CookingHost.find(page, "1 1/2 pounds boneless, skinless chicken thighs"));

        home.onBackPressed();
        // After back, the tab's recipe list is looked up inside the same page view that held the
        // detail.
        assertTrue(AppHost.runUntil(() -> CookingHost.row(page.findViewById(R.id.recipeListView), "lemon chicken skillet") != null, 5000));
        // Edit mode is switched on before the row's delete region is clicked.
        page.findViewById(R.id.editListButton).performClick();
        CookingHost.row(page.findViewById(R.id.recipeListView), "lemon chicken skillet")
                .findViewById(R.id.shopping_favorite_delete_region).performClick();
        assertTrue(AppHost.runUntil(() -> CookingHost.find(page,
                "Your shopping list is empty. Add a recipe to see its ingredients here.") != null, 5000));
        // This checks that the deletion reached storage, not just the displayed list.
        assertFalse(DatabaseHelper.getInstance().getProfileRecipeDao().queryForId("10000000001").isInShoppingList());
    }
}
