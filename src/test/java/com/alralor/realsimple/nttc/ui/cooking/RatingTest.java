/*
 * Checks that tapping the fourth star stores a rating of 4 for the recipe. It also checks that
 * exactly the first four stars show as selected.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: a tap on the fourth star stores a rating of 4 and lights the first four stars. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void starStoresTheRating() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        ViewGroup stars = (ViewGroup) home.findViewById(R.id.nc_rating_choices_container);

        // Stars are found by their string tags, so "4" is the fourth star.
        stars.findViewWithTag("4").performClick();
        assertEquals(4, DatabaseHelper.getInstance().getProfileRecipeDao().queryForId("10000000001").getRating());
        StringBuilder lit = new StringBuilder();
        // Builds one character per star, '*' when selected and '.' when not.
        for (int i = 0; i < stars.getChildCount(); i++) {
            lit.append(stars.getChildAt(i).isSelected() ? '*' : '.');
        }
        // With five stars and the fourth tapped, the pattern is four selected then one not.
        assertEquals("****.", lit.toString());
    }
}
