/*
 * Drives the push service the way the platform delivers a message: push builds a RECEIVE intent
 * carrying a message text plus one extra, then runs the service's create and start-command steps
 * on it. Each test then reads what the shadow notification manager holds. It checks how many
 * notifications exist, their title and text, and the saved intent behind each tap. The @Before
 * step drains the main looper first, so the application's own service connection is in place
 * before any push arrives.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alralor.realsimple.nttc.GCMIntentService;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.ui.activity.ParseDeepLinkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J33: a push the host hands to the app's push service becomes a status-bar notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void connectPushService() {
        // the application binds its push service on create; the connection arrives on the looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushShowsNotificationOpeningItsDeepLink() {
        // The fields extra packs a link and a campaign as semicolon-separated key=value pairs. The
        // test expects the link as the tap intent's data and the em value as its mCampaignId
        // extra.
        push("data.fields", "DeepLinkURL=nttc://recipe/10000000004;em=spring");

        List<Notification> shown = shadowOf(manager()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("No Time To Cook", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new recipe is in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent the pending intent wraps, so the tap target can be
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ParseDeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("nttc://recipe/10000000004", tap.getDataString());
        assertEquals("spring", tap.getStringExtra("mCampaignId"));
    }

    /** Repeats are dropped, a bare DeepLinkURL is read alone, and nothing shows when turned off. */
    @Test
    public void duplicatesBareLinksAndNotificationsOff() {
        push("data.fields", "DeepLinkURL=nttc://buy1;em=c1");
        push("data.fields", "DeepLinkURL=nttc://buy1;em=c1");
        push("data.DeepLinkURL", "nttc://sponsor");
        push("data.DeepLinkURL", "nttc://sponsor");
        // Four pushes give two notifications, one per distinct payload, because each repeated
        // message is expected to be dropped.
        assertEquals(2, shadowOf(manager()).size());
        List<String> links = new ArrayList<>();
        List<String> campaigns = new ArrayList<>();
        for (Notification notification : shadowOf(manager()).getAllNotifications()) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            links.add(tap.getDataString());
            campaigns.add(tap.getStringExtra("mCampaignId"));
        }
        assertTrue(links.contains("nttc://buy1") && links.contains("nttc://sponsor"));
        // A bare DeepLinkURL push carries no campaign, and its tap intent is expected to hold an
        // empty string rather than no extra at all.
        assertTrue(campaigns.contains("c1") && campaigns.contains(""));

        // With the preference off, the next push must leave the count at two.
        ServiceFactory.getUserPreferences().setNotificationsEnabled(false);
        push("data.fields", "DeepLinkURL=nttc://info;em=c2");
        assertEquals(2, shadowOf(manager()).size());
    }

    /** What the push system does on a device: starts the service with the message. */
    private static void push(String key, String value) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data.message", "A new recipe is in")
                .putExtra(key, value);
        // buildService makes a new service object on every push, so the duplicate check in the
        // second test has to work across instances.
        Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
