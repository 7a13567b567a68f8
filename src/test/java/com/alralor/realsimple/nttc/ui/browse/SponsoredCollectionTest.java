/*
 * Follows the sponsor tile on the home screen to the sponsored list and checks its branded header,
 * its single recipe and its sponsor line. It then opens that recipe and sends a recipe link while
 * the detail is showing. The link's forwarded intent is handed to the same home activity, which
 * must show the linked recipe's steps.
 */
package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7: the sponsor tile opens the sponsored collection, branded with its sponsor; a recipe link still opens from it. */
@RunWith(RobolectricTestRunner.class)
public class SponsoredCollectionTest {

    @Test
    public void sponsorTileListsTheSponsoredRecipesWithTheirSponsor() throws Exception {
        ActivityController<HomeActivity> controller = AppHost.startHome();
        HomeActivity home = controller.get();
        // The sponsor tile stands in for the home grids, so no ingredient or time is chosen first.
        home.findViewById(R.id.sponsored_layout_container).performClick();
        BrowseHost.awaitList(home, "Stand-in Seafood Co. presented by Stand-in Seafood", "1 RECIPES");
        assertTrue(AppHost.visibleTexts(home).contains("seared salmon with greens"));
        assertTrue(AppHost.visibleTexts(home).contains("Brought to you by Stand-in Seafood"));
        // The sponsored list has no search-criteria line, unlike a grid-chosen list.
        assertFalse(home.findViewById(R.id.recipe_list_search_criteria).isShown());

        // a recipe link that arrives while one of its recipes is open
        AppHost.click(BrowseHost.list(home), 0);
        // The null check comes first because the button is absent until the detail view is built.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.display_step_by_step_button) != null
                && home.findViewById(R.id.display_step_by_step_button).isShown(), 10000));
        // A separate activity receives the link; whatever it starts next is what the running app
        // would receive.
        Activity link = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("nttc://recipe/10000000004")));
        // Handing that intent to the existing controller delivers it as a new intent to the open
        // home screen.
        controller.newIntent(shadowOf(link).getNextStartedActivity());
        // The linked recipe's step text shows that the detail switched to the linked recipe.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home)
                .contains("Stir together the yogurt and lime juice; season with salt and pepper."), 30000));
    }
}
