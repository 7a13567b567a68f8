package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J5: an ingredient and a time chosen on the home grids, then GO, list the matching recipes under
 * their header and count; signed out, the rows past the sponsored and free ones are locked
 * (G-FREE) and open the pay wall.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeListTest {

    @Test
    public void goListsMatchingRecipesWithRowsPastTheFreeOnesLocked() throws Exception {
        HomeActivity home = BrowseHost.startList(0, 2, "All | 40 min | ALL", "5 RECIPES");

        // the sponsored recipe leads, then the longest, newest first; one sponsored and two free
        ListView list = BrowseHost.list(home);
        String[] titles = { "seared salmon with greens", "baked penne with sausage and peppers",
                "lemon chicken skillet", "chicken and avocado wraps", "spaghetti with garlic and oil" };
        for (int i = 0; i < titles.length; i++) {
            RecipeViewHolder row = (RecipeViewHolder) BrowseHost.row(list, i).getTag();
            assertEquals(titles[i], row.recipeTitle.getText().toString());
            assertEquals(titles[i], i >= 3 ? View.VISIBLE : View.GONE, row.lockOverlay.getVisibility());
        }

        AppHost.click(list, 3);
        Dialog payWall = ShadowDialog.getLatestDialog();
        assertTrue(payWall.isShowing());
        assertNotNull(payWall.findViewById(R.id.tv_restore_purchases));
    }
}
