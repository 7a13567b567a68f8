package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the sponsor tile opens the sponsored collection, branded with its sponsor. */
@RunWith(RobolectricTestRunner.class)
public class SponsoredCollectionTest {

    @Test
    public void sponsorTileListsTheSponsoredRecipesWithTheirSponsor() throws Exception {
        HomeActivity home = AppHost.startHome().get();
        home.findViewById(R.id.sponsored_layout_container).performClick();
        BrowseHost.awaitList(home, "Stand-in Seafood Co. presented by Stand-in Seafood", "1 RECIPES");
        assertTrue(AppHost.visibleTexts(home).contains("seared salmon with greens"));
        assertTrue(AppHost.visibleTexts(home).contains("Brought to you by Stand-in Seafood"));
        assertFalse(home.findViewById(R.id.recipe_list_search_criteria).isShown());
    }
}
