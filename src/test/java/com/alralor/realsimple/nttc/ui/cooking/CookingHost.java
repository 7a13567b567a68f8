package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.RecipeDetailStepsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the cooking tests, each done through the app's own screens: start the app
 * signed in, open a recipe from the home grids, and find and tap rows and tabs.
 */
final class CookingHost {

    private CookingHost() {
    }

    /** Starts the app signed in the way a store subscriber is: unlock, pay wall, restore. */
    static HomeActivity startHomeSubscribed() throws Exception {
        HomeActivity home = AppHost.startHomeSubscribed().get();
        ShadowDialog.getLatestDialog().dismiss(); // "restored" notice
        return home;
    }

    /** Picks an ingredient and a time on the home grids, presses GO and taps the recipe's row. */
    static void openRecipe(HomeActivity home, int ingredient, int time, String title) throws Exception {
        AppHost.choose(home, ingredient, time);
        openRow(home.findViewById(R.id.pagerContentView), R.id.recipeListView, title, R.id.display_step_by_step_button);
    }

    /**
     * Taps the row showing the title in the list of the given id inside the page, once it shows,
     * and waits for the detail's view of the given id.
     */
    static void openRow(View page, int listId, String title, int detailId) throws Exception {
        assertTrue(AppHost.runUntil(() -> row(page.findViewById(listId), title) != null, 10000));
        tapRow((AdapterView<?>) page.findViewById(listId), title);
        // shown, and its fresh copy from the feed (if one was asked for) is in
        assertTrue(AppHost.runUntil(() -> page.findViewById(detailId) != null && page.findViewById(detailId).isShown()
                && (page.findViewById(R.id.progress_container) == null || !page.findViewById(R.id.progress_container).isShown()), 10000));
    }

    /**
     * Puts the recipe open in the detail on the shopping list, skips the community-account offer,
     * and opens the recipe's shopping detail from the Shopping tab; returns that tab's page.
     */
    static View openShoppingDetail(HomeActivity home) throws Exception {
        save(home, R.id.add_to_shopping_list);
        selectTab(home, "Shopping");
        View page = home.findViewById(R.id.viewpager_container);
        openRow(page, R.id.recipeListView, "lemon chicken skillet", R.id.recipe_shopping_cart_email);
        return page;
    }

    /** Presses the detail's favourite or shopping-list button and skips the community-account offer it brings. */
    static void save(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        communityDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** Taps the list's row that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the action-bar tab with the given title. */
    static void selectTab(HomeActivity home, String title) {
        View view = find(home.getWindow().getDecorView(), title);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Presses "step by step" in the open detail and brings up the step view it asks for. */
    static ActivityController<RecipeDetailStepsActivity> openSteps(HomeActivity home) throws Exception {
        home.findViewById(R.id.display_step_by_step_button).performClick();
        ActivityController<RecipeDetailStepsActivity> steps = Robolectric.buildActivity(
                RecipeDetailStepsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(AppHost.waitFor(() -> shown(steps.get(), R.id.time_set), 5000));
        return steps;
    }

    /** The "keep your ..." community-account dialog when it is showing, else null. */
    static AlertDialog communityDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && dialog.findViewById(R.id.create_lucie_account_ack_premium_cbx) != null ? (AlertDialog) dialog : null;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** What the list's rows show as headers and titles, top to bottom. */
    static List<String> titles(View list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            View header = row.findViewById(R.id.recent_or_unlock_recipes_header_layout);
            if (header != null) {
                texts.addAll(AppHost.visibleTexts(header));
            }
            View title = row.findViewById(R.id.title);
            if (title != null) {
                texts.addAll(AppHost.visibleTexts(title));
            }
        }
        return texts;
    }

    /** The list's row that shows the text, or null. */
    static View row(View list, String text) {
        if (list instanceof AdapterView && list.isShown()) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                if (find(((ViewGroup) list).getChildAt(i), text) != null) {
                    return ((ViewGroup) list).getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The shown text view inside the given view whose text is the given one (any case), or null. */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
