/*
 * Checks the share menu on a recipe reopened from the favourites tab, not from the home list. The
 * chooser must wrap a send intent with the recipe's description as subject and a web link to the
 * recipe in the text.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the action bar's share item on a favourite's detail offers the recipe to share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareItemSendsTheRecipe() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        // Saving first makes the recipe appear in the favourites tab opened next.
        CookingHost.save(home, R.id.add_to_favorites);
        CookingHost.selectTab(home, "Favorites");
        // The title is matched ignoring case, so the lowercase list title finds the row.
        CookingHost.openRow(home.findViewById(R.id.favorite_page_container), R.id.RecipeListId,
                "lemon chicken skillet", R.id.display_step_by_step_button);

        assertTrue(shadowOf(home).clickMenuItem(R.id.share_action));
        // The share item starts a chooser, whose target intent is read out of EXTRA_INTENT below.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A bright one-pan dinner with lemon and thyme.", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is passed as the failure message, so a wrong link shows in full.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).contains("/web/recipes/10000000001.html"));
    }
}
