package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8: a signed-in search lists the matching recipes under "Search: token"; a search intent while
 * not subscribed and a query too short list nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchViewAndSearchMenuListMatchingRecipes() throws Exception {
        TestBilling.storeDevice();
        TestBilling.ownYearly();
        ActivityController<HomeActivity> controller = AppHost.startHome();
        HomeActivity home = controller.get();

        // another app's search intent lists nothing while the user is not subscribed
        controller.newIntent(search(home, "chicken"));
        assertFalse(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Search: chicken"), 3000));

        AppHost.subscribe(home);
        ShadowDialog.getLatestDialog().dismiss(); // the "restored" notice

        // the search icon opens the search view; a query too short shows a toast and lists nothing
        home.findViewById(R.id.search_action).performClick();
        SearchView searchView = find(home.getWindow().getDecorView());
        searchView.setQuery("b", true);
        assertEquals("Please enter at least 2 characters.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Search: b"), 3000));

        // a submitted query lists title matches
        searchView.setQuery("chicken", true);
        BrowseHost.awaitList(home, "Search: chicken", "2 RECIPES");

        // the search menu item replays the last query in the system's search dialog, which
        // hands the edited query back to the searchable home screen
        assertTrue(shadowOf(home).clickMenuItem(R.id.search_action));
        controller.newIntent(search(home, "pasta"));
        BrowseHost.awaitList(home, "Search: pasta", "2 RECIPES");
    }

    private static Intent search(HomeActivity home, String query) {
        return new Intent(Intent.ACTION_SEARCH).setClass(home, HomeActivity.class).putExtra(SearchManager.QUERY, query);
    }

    private static SearchView find(View view) {
        if (view instanceof SearchView && view.isShown()) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
