/*
 * Opens the home screen, waits for push registration, reaches Settings through the overflow menu
 * and taps the notification button twice. The first tap must clear the echo URL, the enabled flag
 * and the registration id, and relabel the button On. The second tap must restore all three and
 * the Off label. Each wait allows five seconds, since the preference changes land after the tap
 * returns.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: Settings, opened from the home screen's overflow menu, turns push off and on again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

    private static final String ECHO_URL = "http://127.0.0.1:18080/echo/register";

    @Test
    public void pushButtonUnregistersAndRegistersAgain() throws Exception {
        final Activity home = AppHost.startHome().get();
        final RealSimpleNttcApplication app = (RealSimpleNttcApplication) home.getApplication();
        final IUserPreferences prefs = app.getUserPreferences();
        // Waiting here first makes the registered Off state the starting point, not a registration
        // still in flight.
        assertTrue(AppHost.waitFor(() -> ECHO_URL.equals(prefs.getEchoRegistrationUrl()), 5000));

        assertTrue(AppHost.menu(home).performIdentifierAction(R.id.settings, 0));
        Activity settings = AppHost.follow(home);
        assertTrue(settings instanceof SettingsActivity);
        // the overflow of the settings screen leaves out Settings itself
        assertFalse(AppHost.menu(settings).findItem(R.id.settings).isVisible());

        Button push = settings.findViewById(R.id.button_enable_notifications);
        assertEquals("Turn Notifications Off", push.getText().toString());
        // A down/up touch pair is dispatched instead of performClick, so any touch listener on the
        // button sees the events as well as its click listener.
        tap(push);
        assertTrue(AppHost.waitFor(() -> prefs.getEchoRegistrationUrl() == null, 5000));
        assertFalse(prefs.isNotificationsEnabled());
        assertNull(app.getGCMBinder().getSettings().getRegistrationId(app));
        assertEquals("Turn Notifications On", push.getText().toString());

        tap(push);
        assertTrue(AppHost.waitFor(() -> ECHO_URL.equals(prefs.getEchoRegistrationUrl()), 5000));
        assertTrue(prefs.isNotificationsEnabled());
        assertNotNull(app.getGCMBinder().getSettings().getRegistrationId(app));
        assertEquals("Turn Notifications Off", push.getText().toString());
    }

    private static void tap(Button button) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point at (1, 1) relative to the view, which it
        // treats as a tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
    }
}
