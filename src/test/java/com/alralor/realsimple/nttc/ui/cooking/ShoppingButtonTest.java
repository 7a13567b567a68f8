/*
 * Checks that the detail's shopping-list button toggles the recipe on and off the shopping list,
 * with the button label and the stored profile flag checked after each tap.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the detail's shopping-list button puts the recipe on the shopping list and takes it off again. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingButtonTest {

    @Test
    public void shoppingButtonAddsAndRemovesTheRecipe() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        ProfileRecipeDao profiles = DatabaseHelper.getInstance().getProfileRecipeDao();
        Button shopping = (Button) home.findViewById(R.id.add_to_shopping_list);

        shopping.performClick();
        assertEquals("In Shopping List", shopping.getText().toString());
        // The stored flag is read straight after the click, so saving finishes before the click
        // returns.
        assertTrue(profiles.queryForId("10000000001").isInShoppingList());
        // communityDialog returns null when no offer is showing, so this line also fails the test
        // if the first save brought no offer.
        CookingHost.communityDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A second tap on the same button takes the recipe off, putting the label and the flag
        // back.
        shopping.performClick();
        assertEquals("Add to Shopping List", shopping.getText().toString());
        assertFalse(profiles.queryForId("10000000001").isInShoppingList());
    }
}
