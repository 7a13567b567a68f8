/*
 * Drives one recipe's shopping detail page end to end under Robolectric. It taps one ingredient
 * row, then checks the row's checkbox, the stored ingredient flags, and the e-mail and SMS intents
 * built from the list. The steps share one test because the later checks depend on the tap made
 * first: the e-mail must show the chicken under "You already have" and the SMS must leave it out.
 * Checks that may land late are polled through AppHost.runUntil with a time limit.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: in the shopping detail a tap puts an ingredient in the pantry; e-mail and SMS get the list. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingDetailTest {

    /**
     * This exact ingredient text is used in four places: to find the row, to match stored
     * ingredients by prefix, and to check both message bodies. If the recipe data changes, this
     * text must change with it.
     */
    private static final String CHICKEN = "1 1/2 pounds boneless, skinless chicken thighs";

    @Test
    public void pantryTapIsStoredAndEmailAndSmsCarryTheList() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        View page = CookingHost.openShoppingDetail(home);

        AdapterView<?> ingredients = (AdapterView<?>) page.findViewById(R.id.ingredients_list_view);
        // the "Other" section comes last
        assertEquals("Other", ((RSRecipeIngredient) ingredients.getItemAtPosition(ingredients.getCount() - 1)).getShoppingData());
        CookingHost.tapRow(ingredients, CHICKEN);
        // The checkbox is polled rather than read once, so a state change that arrives after the
        // click still passes within the limit.
        assertTrue(AppHost.runUntil(() -> ((CheckBox) CookingHost.row(ingredients, CHICKEN)
                .findViewById(R.id.shopping_recipe_ingredient_item_in_pantry_label)).isChecked(), 5000));
        // For the recipe stored under id 10000000001, each ingredient must be in the pantry
        // exactly when its text starts with CHICKEN. So the tap marks that one ingredient and no
        // other. The ingredient text is the assertion message, naming the one that fails.
        for (RSRecipeIngredient stored : DatabaseHelper.getInstance().getRecipeDao().queryForId("10000000001").getIngredientsAsList()) {
            assertEquals(stored.getFormattedIngredient(), stored.getFormattedIngredient().startsWith(CHICKEN), stored.isInPantry());
        }

        page.findViewById(R.id.recipe_shopping_cart_email).performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        // The started activity does not carry the e-mail itself. The send intent sits inside it
        // under EXTRA_INTENT, as with a chooser, so that inner intent is the one checked.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("lemon chicken skillet", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The tapped chicken must follow directly on the line after the "You already have:"
        // heading.
        assertTrue(body, body.contains("You need:") && body.contains("You already have:\n" + CHICKEN));

        page.findViewById(R.id.recipe_shopping_cart_sms).performClick();
        // The SMS intent is read at once, with no polling and no wrapped inner intent.
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient part is empty: the data holds no phone number.
        assertEquals("smsto:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.startsWith("For lemon chicken skillet, You need") && text.contains("olive oil"));
        // Only ingredients still needed go into the SMS, so the pantry chicken must be absent.
        // Entries are separated by a comma and a line break.
        assertFalse(text, text.contains("chicken thighs"));
        assertTrue(text, text.contains(",\n"));
    }
}
