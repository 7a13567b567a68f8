/*
 * Runs one walk through a recipe's detail: a row tap opens it, then the tip and nutrition panels
 * are opened in turn. It then checks the database for the stored visit and the share menu for the
 * offered text. Each wait polls the visible texts or the database until its condition holds or its
 * time runs out.
 */
package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9: a row tap opens the recipe's detail with its ingredients and steps, its tip and nutrition
 * panels open, the visit is stored, and the share item offers the recipe.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest {

    @Test
    public void rowOpensDetailWithTipAndNutritionAndStoresTheVisit() throws Exception {
        final HomeActivity home = BrowseHost.startList(1, 2, "Poultry | 40 min | ALL", "2 RECIPES");
        // Taps the first row, which the header names as the poultry list.
        AppHost.click(BrowseHost.list(home), 0);
        // A step's text being visible marks the detail as loaded, so the title and ingredient
        // checks below can read it.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Season the chicken with salt and pepper."), 10000));
        assertEquals("lemon chicken skillet", ((TextView) home.findViewById(R.id.detail_header_recipe_title)).getText().toString());
        // Visible texts are joined with "|" so a substring check can find the ingredient inside a
        // longer line.
        assertTrue(String.join("|", AppHost.visibleTexts(home)).contains("tablespoons olive oil"));

        home.findViewById(R.id.recipe_detail_display_tip_btn).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Pound the chicken to an even thickness so it cooks evenly."), 2000));
        home.findViewById(R.id.tip_close_btn).performClick();
        // The tip panel is closed first, so the nutrition panel is opened on its own.
        home.findViewById(R.id.recipe_detail_show_nutrition_btn).performClick();
        // Joining keeps the order of views, so this checks that each label sits next to its value,
        // such as Fat then 22g.
        assertTrue(AppHost.runUntil(() -> String.join("|", AppHost.visibleTexts(home)).contains("Fat|22g|Protein|45g"), 2000));

        // the visit is stored for the favourites' recently visited part
        final RecipeDao recipes = DatabaseHelper.getInstance().getRecipeDao();
        // Polled rather than read once, so a write that lands after the detail shows still passes.
        assertTrue(AppHost.runUntil(() -> recipes.queryForId("10000000001").getLastVisitedAt() != null, 5000));
        // A recipe that was never opened keeps no visit time, so only the tapped recipe was
        // stamped.
        assertNull(recipes.queryForId("10000000004").getLastVisitedAt());

        assertTrue(shadowOf(home).clickMenuItem(R.id.share_action));
        // The started activity wraps the send intent in EXTRA_INTENT, so it is read out of that
        // extra.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("A bright one-pan dinner with lemon and thyme.", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
