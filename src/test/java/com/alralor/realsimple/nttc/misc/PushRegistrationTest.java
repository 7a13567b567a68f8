/*
 * Starts the local server, launches the app through its splash screen and waits up to 20 seconds
 * for registration to store the echo URL. It then checks that the URL and the sender id match what
 * the test server's settings give, and that the push binder now holds a registration id.
 */
package com.alralor.realsimple.nttc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: once the start has its settings, the app registers for push and keeps sender and URL. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void startRegistersWithTheSettingsSenderAndUrl() throws Exception {
        AppHost.startServer();
        Activity splash = AppHost.launch();
        final RealSimpleNttcApplication app = (RealSimpleNttcApplication) splash.getApplication();
        final IUserPreferences prefs = app.getUserPreferences();
        // Null right after launch shows the URL is written by the later registration, not present
        // from the start.
        assertNull(prefs.getEchoRegistrationUrl());

        assertTrue(AppHost.waitFor(() -> prefs.getEchoRegistrationUrl() != null, 20000));
        assertEquals("http://127.0.0.1:18080/echo/register", prefs.getEchoRegistrationUrl());
        assertEquals("000000000000", prefs.getGCMSenderId());
        assertNotNull(app.getGCMBinder().getSettings().getRegistrationId(app));
    }
}
