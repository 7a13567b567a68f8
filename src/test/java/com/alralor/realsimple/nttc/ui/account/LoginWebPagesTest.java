/*
 * Starts LoginActivity directly and taps each link in turn. For each tap it follows the activity
 * that was started and reads the URL its WebView last loaded. The expected URLs come from the
 * app's string resources, so the test checks that each link opens its page, not the addresses
 * themselves.
 */
package com.alralor.realsimple.nttc.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the sign-in page's forgot-password and register links open their web pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebPagesTest {

    @Test
    public void forgotPasswordAndRegisterOpenTheirPages() throws Exception {
        AppHost.startServer();
        Activity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        AppHost.tap(login.findViewById(R.id.rbForgotPassword));
        // follow returns the activity the login screen started for this tap.
        assertEquals(login.getString(R.string.forgot_password_url), loadedUrl(AppHost.follow(login)));

        AppHost.tap(login.findViewById(R.id.bActivate));
        assertEquals(login.getString(R.string.registration_url), loadedUrl(AppHost.follow(login)));
    }

    /**
     * Robolectric's WebView shadow records each loadUrl without fetching anything; the page must
     * lay out a WebView with the id wvTest.
     */
    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.wvTest)).getLastLoadedUrl();
    }
}
