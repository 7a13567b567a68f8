package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * J36: the list's footer banner and the detail's interstitial (every third recipe view) are
 * requested and, once the ads library has answered, both screens still show their recipes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void footerBannerAndInterstitialLeaveListAndDetailWhole() throws Exception {
        final HomeActivity home = BrowseHost.startList(1, 2, "Poultry | 40 min | ALL", "2 RECIPES");
        PublisherAdView banner = (PublisherAdView) ((ViewGroup) home.findViewById(R.id.smartAdContainer)).getChildAt(0);
        assertEquals("/0000/nttc/category_results_banner", banner.getAdUnitId());
        assertTrue(AppHost.runUntil(() -> answered("/0000/nttc/category_results_banner"), 30000));
        assertTrue(AppHost.visibleTexts(home).contains("lemon chicken skillet"));

        // this recipe's detail counts two views (cached, then refreshed): the second opening asks
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                home.onBackPressed();
            }
            AppHost.click(BrowseHost.list(home), 0);
            assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Season the chicken with salt and pepper."), 10000));
        }
        assertTrue(AppHost.runUntil(() -> answered("/0000/nttc/recipe_detail_interstitial"), 30000));
        assertTrue(AppHost.visibleTexts(home).contains("Season the chicken with salt and pepper."));
    }

    /** Whether the ads library has answered the ad unit's request, with an ad or without. */
    private static boolean answered(String adUnit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DFPAdListener")) {
            if (item.msg.contains(adUnit)) {
                return true;
            }
        }
        return false;
    }
}
