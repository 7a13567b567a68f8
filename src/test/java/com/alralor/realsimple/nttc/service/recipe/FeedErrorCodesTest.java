/*
 * Binds the download service and loads its settings. It then points the shallow-recipe feed at a
 * series of failing endpoints and reads the error code from each failure broadcast. The cases are
 * the feed switched off in the settings, a closed port, a local server returning an HTML login
 * page, and a 404 from the test server. The last request goes back to the real feed path and must
 * succeed. The settings request comes first, so every feed call runs with the settings loaded.
 */
package com.alralor.realsimple.nttc.service.recipe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.service.BoundDownloadService;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** A failed recipe feed request tells its listeners why it failed, by error code. */
@RunWith(RobolectricTestRunner.class)
public class FeedErrorCodesTest {

    private static final String PREFIX = "com.alralor.realsimple.nttc.downloader.";

    @Test
    public void failedListFeedReportsFeedOffNetworkErrorLoginPageOrHttpStatus() throws Exception {
        AppHost.startServer();
        final BoundDownloadService service = BoundDownloadService.bind(PREFIX + "pdp.settings.success",
                PREFIX + "shallow.recipes.success", PREFIX + "shallow.recipes.failed");
        // The method reference serves as the Runnable, so answerTo can return the broadcast that
        // follows the settings request.
        assertEquals(PREFIX + "pdp.settings.success", service.answerTo(service.binder::getPdpSettings).getAction());
        ServiceConstants constants = ServiceConstants.getInstance();

        // the settings switch the feed off
        constants.setRecipeFeedAvailable(false);
        // The feed switched off by setting is expected to report -1002.
        assertEquals(-1002, errorCode(service));
        constants.setRecipeFeedAvailable(true);

        // nothing answers at the feed's address
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        // Closing the socket frees the port, so the request finds nothing listening and is
        // expected to report -1000.
        socket.close();
        constants.setRecipeDynamicBaseUrl("http://127.0.0.1:" + closedPort + "/feeds/recipes");
        assertEquals(-1000, errorCode(service));

        // a wi-fi login page answers in the feed's place
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and an XHTML page, so only the body tells it apart
        // from the feed; the expected code is -1001.
        portal.createContext("/", exchange -> {
            byte[] page = ("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\">"
                    + "<html><body>Sign in to use this hotspot</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        portal.start();
        try {
            constants.setRecipeDynamicBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/feeds/recipes");
            assertEquals(-1001, errorCode(service));
        } finally {
            // Stopped in finally, so the port is released even when the assert fails.
            portal.stop(0);
        }

        // the server answers, but not with the feed: its status is the code
        constants.setRecipeDynamicBaseUrl("http://127.0.0.1:18080/feeds/gone");
        // A live server that answers without the feed reports its HTTP status as the code, here
        // 404.
        assertEquals(404, errorCode(service));

        constants.setRecipeDynamicBaseUrl("http://127.0.0.1:18080/feeds/recipes");
        assertEquals(PREFIX + "shallow.recipes.success", service.answerTo(service.binder::getShallowRecipes).getAction());
    }

    private static int errorCode(BoundDownloadService service) throws Exception {
        Intent answer = service.answerTo(service.binder::getShallowRecipes);
        assertEquals(PREFIX + "shallow.recipes.failed", answer.getAction());
        // Defaults to 0 when the extra is missing, which matches none of the expected codes.
        return answer.getIntExtra("com.alralor.realsimple.nttc.extra.error_code", 0);
    }
}
