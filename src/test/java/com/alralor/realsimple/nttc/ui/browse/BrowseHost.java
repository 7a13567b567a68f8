package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.google.util.CookingStoreAccount;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the browse tests, each through the app's own screens. */
final class BrowseHost {

    private BrowseHost() {
    }

    /**
     * Launches the app and returns the home screen, with its lifecycle, once the server's recipes
     * and sponsor are in.
     */
    static ActivityController<HomeActivity> startHome() throws Exception {
        AppHost.startServer();
        final Activity splash = AppHost.launch();
        assertTrue(AppHost.waitFor(splash::isFinishing, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertTrue(AppHost.runUntil(() -> AppHost.recipeCount() == 5
                && AppHost.visibleTexts(home.get()).contains("Stand-in Seafood Co."), 30000));
        return home;
    }

    /** Starts the app as a store subscriber does: UNLOCK, pay wall, restore purchases. */
    static ActivityController<HomeActivity> startHomeSignedIn() throws Exception {
        CookingStoreAccount.ownYearlySubscription();
        ActivityController<HomeActivity> home = startHome();
        home.get().findViewById(R.id.unlock_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_restore_purchases).performClick();
        assertTrue(AppHost.runUntil(() -> RealSimpleNttcApplication.getInstance().isSignedIn(), 10000));
        ShadowDialog.getLatestDialog().dismiss(); // the "restored" notice
        return home;
    }

    /** Picks a main ingredient and a time on the home grids and presses GO. */
    static void choose(HomeActivity home, int ingredient, int time) throws Exception {
        click((AdapterView<?>) home.findViewById(R.id.ingredient_choice_grid), ingredient);
        click((AdapterView<?>) home.findViewById(R.id.time_choice_grid), time);
        home.findViewById(R.id.go_btn).performClick();
    }

    /** Waits until the visible list header shows the given text and count. */
    static void awaitList(Activity home, String header, String count) throws Exception {
        assertTrue(header + " / " + count + " in " + AppHost.visibleTexts(home), AppHost.runUntil(
                () -> AppHost.visibleTexts(home).contains(header) && AppHost.visibleTexts(home).contains(count), 10000));
    }

    static ListView list(Activity home) {
        return (ListView) home.findViewById(R.id.recipeListView);
    }

    /** The row the list shows at the position, laid out as the list lays it out on a scroll. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the item at the position, on the row the view shows for it once scrolled there. */
    static void click(AdapterView<?> view, int position) {
        view.setSelection(position);
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(child != null ? child : view.getAdapter().getView(position, null, view),
                position, view.getItemIdAtPosition(position));
    }
}
