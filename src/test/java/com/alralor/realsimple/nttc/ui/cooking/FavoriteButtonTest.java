/*
 * Checks that the detail's favourite button toggles the recipe in and out of the favourites, with
 * the button label and the stored profile flag checked after each tap.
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

/** J12: the detail's favourite button saves the recipe to the favourites and takes it out again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteButtonTest {

    @Test
    public void favouriteButtonAddsAndRemovesTheRecipe() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        ProfileRecipeDao profiles = DatabaseHelper.getInstance().getProfileRecipeDao();
        Button favourite = (Button) home.findViewById(R.id.add_to_favorites);

        favourite.performClick();
        assertEquals("Saved to Favorites", favourite.getText().toString());
        // The profile row for the opened recipe is read straight from the database, so the flag is
        // already stored when the click returns.
        assertTrue(profiles.queryForId("10000000001").isFavorited());
        // communityDialog returns null when no offer is showing, so this line also fails the test
        // if the first save brought no offer.
        CookingHost.communityDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A second tap on the same button undoes the save, putting the label and the flag back.
        favourite.performClick();
        assertEquals("Save to Favorites", favourite.getText().toString());
        assertFalse(profiles.queryForId("10000000001").isFavorited());
    }
}
