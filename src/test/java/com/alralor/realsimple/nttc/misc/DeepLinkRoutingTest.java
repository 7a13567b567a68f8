/*
 * Starts the link-parsing activity on each link in turn and checks the intent it leaves behind:
 * always the home screen, marked as coming from a deep link, with an extra naming the link's type.
 * Known hosts map to their own type, an unknown host or a foreign scheme to channel_home, and a
 * recipe link without an id to no type.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.ParseDeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34 routing: each deep link becomes a home-screen intent carrying its type. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRoutingTest {

    @Test
    public void eachHostRoutesToHomeWithItsType() throws Exception {
        // Each pair is a link and the type extra expected for it; null means the extra is absent,
        // as for the recipe host with no id in its path.
        String[][] links = {
                {"nttc://recipe/10000000004", "recipe"},
                {"nttc://buy1", "pay_wall_month"},
                {"nttc://buy10", "pay_wall_year"},
                {"nttc://restore", "in_app_restore"},
                {"nttc://signin", "app_signin"},
                {"nttc://purchase", "app_purchase"},
                {"nttc://info", "app_info"},
                {"nttc://close", "app_close"},
                {"nttc://sponsor", "channel_sponsored_recipes"},
                {"nttc://elsewhere/1", "channel_home"},
                {"nttc://recipe", null},
        };
        for (String[] link : links) {
            Intent route = route(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            // The link is the failure message, so a failing row names the link that routed wrong.
            assertEquals(link[0], link[1], route.getStringExtra(RecipeSelectionCriteria.DEEP_LINK_TYPE));
        }
        assertEquals("10000000004", route(new Intent(Intent.ACTION_VIEW, Uri.parse("nttc://recipe/10000000004")))
                .getStringExtra(RecipeSelectionCriteria.RECIPE_ID_KEY));

        // a notification's tap names the activity: a foreign scheme or no link goes home
        Intent other = new Intent(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class);
        // The explicit component skips intent-filter matching, so an http link still reaches the
        // parser; a copy is used so other keeps no data for the next call.
        assertEquals("channel_home", route(new Intent(other).setData(Uri.parse("http://127.0.0.1/recipe/1")))
                .getStringExtra(RecipeSelectionCriteria.DEEP_LINK_TYPE));
        assertEquals("channel_home", route(other).getStringExtra(RecipeSelectionCriteria.DEEP_LINK_TYPE));
    }

    private static Intent route(Intent link) throws Exception {
        Activity parse = AppHost.start(link);
        // The parser must already be finishing after setup, so it routes during its start and
        // closes itself.
        assertTrue(parse instanceof ParseDeepLinkActivity && parse.isFinishing());
        Intent route = shadowOf(parse).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.getBooleanExtra(RecipeSelectionCriteria.FROM_DEEP_NAV, false));
        return route;
    }
}
