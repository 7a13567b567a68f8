/*
 * Checks that the recipe list's filter panel narrows the list step by step, with the list header
 * and count checked after each change. The filter button opens the panel, a time button sets the
 * time, and the two spinners add an ingredient and a dish type. The count falls 5, 2, 1, 0 as each
 * filter is added to the last.
 */
package com.alralor.realsimple.nttc.ui.browse;

import android.widget.Spinner;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: the list's filter (FILTER, time buttons, ingredient and dish pickers) refines the list. */
@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

    @Test
    public void timeButtonAndPickersRefineTheList() throws Exception {
        // Starts on a five-recipe list so each later filter has room to cut the count.
        HomeActivity home = BrowseHost.startList(0, 2, "All | 40 min | ALL", "5 RECIPES");

        home.findViewById(R.id.recipe_list_filter_button).performClick();
        // The condition is always false, so this only lets the app run for the whole period before
        // the time button is pressed.
        AppHost.runUntil(() -> false, 300); // the pickers take the list's choices
        home.findViewById(R.id.time_filter_20).performClick();
        BrowseHost.awaitList(home, "ALL | 20 min | ALL", "2 RECIPES");

        // Ingredient is added on top of the 20-minute time, so the count can only fall from 2.
        pick((Spinner) home.findViewById(R.id.main_ingredient_filter), "Pasta");
        BrowseHost.awaitList(home, "Pasta | 20 min | ALL", "1 RECIPES");
        pick((Spinner) home.findViewById(R.id.main_dish_type_filter), "Sandwiches and Wraps");
        BrowseHost.awaitList(home, "Pasta | 20 min | Sandwiches and Wraps", "0 RECIPES");
    }

    /**
     * Finds the spinner entry whose category name equals the label and selects it; the cast
     * assumes every adapter item is a CategorySelectionData.
     */
    private static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(((CategorySelectionData) spinner.getItemAtPosition(i)).getCategoryName())) {
                spinner.setSelection(i);
                return;
            }
        }
        // No entry matched, so the test fails with the label that was missing.
        throw new AssertionError(label);
    }
}
