/*
 * Drives the settings request through the bound download service and checks three things: the
 * action of its answer, the values left in the ServiceConstants singleton, and the cached copy of
 * the served document. The first request runs online and must cache the served text unchanged. The
 * test then cuts the network, so later requests read that cache file, and it writes edited
 * documents into it. A document with a required key removed or blanked must fail, lose its cache
 * file and leave the earlier constants in place. Dropping only optional keys must still succeed.
 */
package com.alralor.realsimple.nttc.service.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.service.BoundDownloadService;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;

/**
 * The settings document the stand-in serves is parsed and loaded into ServiceConstants; a
 * document without one of the keys the app needs is refused, and the settings in force stay.
 */
@RunWith(RobolectricTestRunner.class)
public class PdpSettingsTest {

    /**
     * The two answer actions handed to bind; every answerTo result below is compared against one
     * of them.
     */
    private static final String SUCCESS = "com.alralor.realsimple.nttc.downloader.pdp.settings.success";
    private static final String FAILED = "com.alralor.realsimple.nttc.downloader.pdp.settings.failed";

    @Test
    public void servedSettingsLoadAndOnesMissingARequiredKeyAreRefused() throws Exception {
        AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        final BoundDownloadService service = BoundDownloadService.bind(SUCCESS, FAILED);

        // These values come from the served document; they are pinned here so the loop below can
        // show that a refused document leaves them untouched.
        assertEquals(SUCCESS, service.answerTo(service.binder::getPdpSettings).getAction());
        ServiceConstants constants = ServiceConstants.getInstance();
        assertEquals("http://127.0.0.1:18080/feeds/recipes", constants.getRecipeDynamicBaseUrl());
        assertEquals("?since=", constants.getRecipeDynamicSinceQualifier());
        assertEquals("http://127.0.0.1:18080/feeds/sponsored", constants.getSponsoredRecipeBaseUrl());
        assertTrue(constants.isRecipeFeedAvailable());
        assertEquals(2, constants.getStoreSetting().getNumberOfFreeRecipes());
        // A fresh download of dev.json must match the cached file exactly, because the loop reuses
        // that served text as the template for each edited document.
        File cache = new File(app.getFilesDir(), "nttc_server_settings.json");
        String served = IOUtils.toString(new URL("http://127.0.0.1:18080/settings/dev.json"), "UTF-8");
        assertEquals(served, FileUtils.readFileToString(cache, "UTF-8"));

        // offline, the app reads the settings it cached; feed it documents with a key left out
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Sent after clearing the active network so the app sees the loss; idling the main looper
        // delivers the broadcast before the next request is made.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        String[] required = {"recipeSearchFeedURL", "recipeSearchSinceUrlQualifier", "sponsorFeedURL",
                "lucieBaseURL", "lucieAppID", "omnitureTrackingServer", "omnitureAccount",
                "echoRegistrationUrl", "echoGCMSenderId"};
        // One pass per required key; passing the key as the assertion message names which key
        // broke the rule.
        for (String key : required) {
            // Each pass starts again from the served text, so only one key is missing at a time.
            JSONObject document = new JSONObject(served);
            document.remove(key);
            FileUtils.writeStringToFile(cache, document.toString(), "UTF-8");
            assertEquals(key, FAILED, service.answerTo(service.binder::getPdpSettings).getAction());
            // A refused document does not stay behind: its cache file is deleted.
            assertFalse(key, cache.exists());
            // The sponsored URL still holds the value from the first load, so a refused document
            // changes no constant.
            assertEquals(key, "http://127.0.0.1:18080/feeds/sponsored", constants.getSponsoredRecipeBaseUrl());
        }

        // a blank required value counts as missing; the optional keys may be left out
        FileUtils.writeStringToFile(cache, new JSONObject(served).put("sponsorFeedURL", "  ").toString(), "UTF-8");
        assertEquals(FAILED, service.answerTo(service.binder::getPdpSettings).getAction());
        JSONObject optionalOut = new JSONObject(served);
        optionalOut.remove("communityBaseUrl");
        optionalOut.remove("communitySectionId");
        optionalOut.remove("recipeFeedAvailable");
        optionalOut.remove("serverDownMessage");
        // Changing recipeSearchFeedURL makes the success observable, since an ignored document
        // would leave the old URL in place.
        FileUtils.writeStringToFile(cache, optionalOut.put("recipeSearchFeedURL", "http://127.0.0.1:18080/feeds/other").toString(), "UTF-8");
        assertEquals(SUCCESS, service.answerTo(service.binder::getPdpSettings).getAction());
        assertEquals("http://127.0.0.1:18080/feeds/other", constants.getRecipeDynamicBaseUrl());
        // With recipeFeedAvailable left out the flag still reads true, and with serverDownMessage
        // left out the message reads as the empty string.
        assertTrue(constants.isRecipeFeedAvailable());
        assertEquals("", constants.getServerDownMessage());
    }
}
