package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.SettingsActivity;
import com.alralor.realsimple.nttc.ui.activity.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30 and J31: the settings screen's links and the info pages of the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private static final String WEB = "http://127.0.0.1:18080/web/";

    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        AppHost.startServer();
        settings = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** J30: feedback opens its web page, rate-this-app the store page if there is one; the version label shows. */
    @Test
    public void feedbackRateAndVersion() throws Exception {
        settings.findViewById(R.id.feedback_button).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(WEB + "feedback.html", feedback.getDataString());
        Activity page = AppHost.start(feedback);
        assertTrue(page instanceof WebPageActivity);
        assertEquals(WEB + "feedback.html", shadowOf((WebView) page.findViewById(R.id.wvTest)).getLastLoadedUrl());

        settings.findViewById(R.id.rate_this_app_button).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alralor.realsimple.nttc", store.getDataString());
        // on a device without a store app the tap changes nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rate_this_app_button).performClick();
        assertFalse(settings.isFinishing());

        assertEquals("Version 1.0 database:6 QA",
                ((TextView) settings.findViewById(R.id.build_version)).getText().toString());
    }

    /** J31: Info > privacy, terms, customer service each open their page in the web screen. */
    @Test
    public void infoPagesFromTheOverflowMenu() throws Exception {
        Menu menu = AppHost.menu(settings);
        assertTrue(menu.findItem(R.id.menu_option_info).isVisible());
        int[] items = {R.id.info_privacy_policy, R.id.info_tos, R.id.info_customer_service};
        String[] pages = {"privacy.html", "terms.html", "customer-service.html"};
        Intent open = null;
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.performIdentifierAction(items[i], 0));
            open = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(WEB + pages[i], open.getDataString());
        }

        Activity page = AppHost.start(open);
        assertEquals(WEB + "customer-service.html",
                shadowOf((WebView) page.findViewById(R.id.wvTest)).getLastLoadedUrl());
        // an info page offers no Info item of its own
        assertFalse(AppHost.menu(page).findItem(R.id.menu_option_info).isVisible());
    }
}
