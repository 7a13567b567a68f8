/*
 * Checks that a recipe link, resolved by the package manager to the link-parsing activity, is
 * handed on to the home screen, which then loads and shows that recipe's detail from the server's
 * data.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34: a recipe link opens that recipe's detail on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRecipeTest {

    @Test
    public void recipeLinkOpensItsDetail() throws Exception {
        AppHost.startServer();
        Activity parse = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("nttc://recipe/10000000004")));
        // follow starts the intent the parser asked for last; if it asked for none this is null
        // and the instanceof check fails.
        final Activity home = AppHost.follow(parse);
        assertTrue(home instanceof HomeActivity);

        // the detail's first step, which no list shows
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home)
                .contains("Stir together the yogurt and lime juice; season with salt and pepper."), 30000));
        assertTrue(AppHost.visibleTexts(home).contains("chicken and avocado wraps"));
    }
}
