/*
 * Checks the community-account offer shown to a store subscriber who has no community account.
 * Saving a favourite brings the offer with the account email filled in. Declining with "don't show
 * again" silences it for favourites only, so a shopping-list save still brings it. Entering a
 * password and accepting links the account, and a star tap then sends a rating. The test polls the
 * community service until that rating comes back.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.lucie.concurrent.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J18: a store subscriber without a community account is offered one after saving a favourite;
 * "don't show again" keeps that feature quiet, another feature still asks, and linking creates it,
 * after which ratings reach the community.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityDialogTest {

    @Test
    public void dontShowAgainHoldsPerFeatureAndLinkingSendsRatings() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        // Opens the recipe at grid positions 1 and 1, ingredient then time.
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");

        home.findViewById(R.id.add_to_favorites).performClick();
        AlertDialog dialog = CookingHost.communityDialog();
        assertEquals("Keep Your Favorites", shadowTitle(dialog));
        // The offer fills in the email of the store account set up by the subscribed start.
        assertEquals(TestBilling.EMAIL, ((EditText) dialog.findViewById(R.id.account_email_address)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.create_lucie_account_ack_premium_cbx)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog variable is reassigned below, so this final copy lets the lambda capture the
        // dialog being closed.
        AlertDialog skipped = dialog;
        assertTrue(AppHost.waitFor(() -> !skipped.isShowing(), 2000));

        // Two taps take the favourite off and put it back, so the second save still finds no
        // offer.
        home.findViewById(R.id.add_to_favorites).performClick();
        home.findViewById(R.id.add_to_favorites).performClick();
        assertNull(CookingHost.communityDialog());

        // A different feature, the shopping list, still asks even though favourites were silenced.
        home.findViewById(R.id.add_to_shopping_list).performClick();
        dialog = CookingHost.communityDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.account_password)).setText("cook1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Linking finishes out of step with the click, so the sign-in is polled for up to 10000.
        assertTrue(AppHost.runUntil(() -> RealSimpleNttcApplication.getInstance().isCommunitySignedIn(), 10000));

        // a first rating goes to the community, retried as a first rating after the re-rating refusal
        ((ViewGroup) home.findViewById(R.id.nc_rating_choices_container)).findViewWithTag("4").performClick();
        // Filled by the callback, so each poll sees the ratings from any reply that has come back
        // so far.
        final Map<String, Integer> ratings = new HashMap<>();
        assertTrue(AppHost.runUntil(() -> {
            // Each poll sends a new request, so a reply that misses one check can still count on a
            // later one.
            ServiceFactory.getCommunityService(home).getRatings(new Task.Callback<List<CommunityResource>>() {
                @Override
                public void onTaskSuccess(List<CommunityResource> result) {
                    for (CommunityResource resource : result) {
                        // Keyed by content id, so a later reply for the same recipe overwrites the
                        // earlier score.
                        ratings.put(resource.getContentId(), resource.getRatings().getScore());
                    }
                }

                // A failed request records nothing, so polling simply goes on until the time runs
                // out.
                @Override
                public void onTaskFailure(Task.Error error, boolean cancelled) {
                }
            });
            // Written this way so a missing entry (null) compares as false instead of failing.
            return Integer.valueOf(4).equals(ratings.get("10000000001"));
        }, 10000));
        // No offer appears once the community account is linked.
        assertNull(CookingHost.communityDialog());
    }

    /**
     * Reads the title through the Robolectric shadow; String.valueOf turns a missing title into
     * the text "null", which fails the comparison.
     */
    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
