/*
 * Builds SecurePreferences the same way every time, from the application and its encrypted device
 * id, so instances built one after another read the same stored values. The first test writes a
 * user name and token through one instance. It checks that neither the key names nor the plain
 * values appear in the raw "nttc-pref" SharedPreferences, then reads both back through a new
 * instance. The second test walks isSignedIn, isStoreSignedIn and isCommunitySignedIn through
 * changes to the store purchase and the sign-in token.
 */
package com.alralor.realsimple.nttc.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants.InAppStore;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants.SubscriptionType;
import com.alralor.sdk.util.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The app's preferences: what they keep encrypted, and the signed-in rules the pay wall rests on. */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void secretsAreStoredEncryptedAndReadBackAfterRestart() {
        Application app = RuntimeEnvironment.getApplication();
        IUserPreferences prefs = preferences();
        prefs.setLoginUsername("cook@example.com");
        prefs.setLucieToken("c0ffee.token");

        // Mode 0 is MODE_PRIVATE; the raw map is what lands on disk, so any plain name or value
        // found here would mean the secret was stored unencrypted.
        Map<String, ?> raw = app.getSharedPreferences("nttc-pref", 0).getAll();
        assertFalse(raw.containsKey("loginUsername") || raw.containsKey("lucieToken"));
        assertFalse(raw.containsValue("cook@example.com") || raw.containsValue("c0ffee.token"));

        // a later run builds its preferences anew from the device's key
        IUserPreferences later = preferences();
        // Read through a second instance built as a restarted app builds it, so these values can
        // only come from what the first instance stored.
        assertEquals("cook@example.com", later.getLoginUsername());
        assertEquals("c0ffee.token", later.getLucieToken());
    }

    @Test
    public void signedInNeedsAStoreSubscriptionOrASignInToken() {
        IUserPreferences prefs = preferences();
        assertFalse(prefs.isSignedIn());

        prefs.setStorePurchase(true, SubscriptionType.YEARLY, InAppStore.GOOGLE, "cook@example.com", "GPA.1", "token-1", "{}");
        assertTrue(prefs.isStoreSignedIn() && prefs.isSignedIn());
        assertTrue(prefs.isStoreSignedIn("cook@example.com"));
        assertFalse(prefs.isStoreSignedIn("other@example.com"));
        prefs.setStoreSubscriptionType(SubscriptionType.MONTHLY);
        assertTrue(prefs.isStoreSignedIn());
        // RESTORE does not count as a subscription, while MONTHLY and YEARLY do.
        prefs.setStoreSubscriptionType(SubscriptionType.RESTORE);
        assertFalse(prefs.isStoreSignedIn());
        prefs.setStoreSubscriptionType(SubscriptionType.YEARLY);
        // Clearing the order id alone ends store sign-in, and with no token set yet isSignedIn
        // falls with it.
        prefs.setStoreOrderId(null);
        assertFalse(prefs.isStoreSignedIn() || prefs.isSignedIn());

        prefs.setLucieToken("");
        // An empty token is read back as null, so it counts as no token at all.
        assertNull(prefs.getLucieToken());
        assertFalse(prefs.isSignedIn());
        prefs.setLucieToken("c0ffee.token");
        assertTrue(prefs.isSignedIn());
        // A token is enough for isSignedIn but not for community sign-in, which also needs a
        // community id.
        assertFalse(prefs.isCommunitySignedIn());
        prefs.setCommunityId("c0ffee");
        assertTrue(prefs.isCommunitySignedIn());
    }

    /** Preferences as the app builds them at start (the app's own are kept across the tests of this class). */
    private static IUserPreferences preferences() {
        Application app = RuntimeEnvironment.getApplication();
        // Both tests build their preferences here, so every instance uses the same device-derived
        // key.
        return new SecurePreferences(app, AppConfiguration.getEncryptedDeviceId(app), true);
    }
}
