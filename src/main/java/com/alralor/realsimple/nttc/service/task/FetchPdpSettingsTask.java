/*
 * Loads a settings object either from a stored file (first constructor) or with an HTTP GET to a
 * URL (second constructor). The JSON is parsed with PdpSettingsParser and accepted only when nine
 * required string fields are non-empty. Accepted settings are cached as raw JSON in the internal
 * file "nttc_server_settings.json". The static readSettingsFromCachedFile reads that cache back
 * and applies it through PdpSettingsHelper, and deleteCachedSettingsFile removes it. All
 * network-path failures surface as an Exception with the message "Network Error".
 */
package com.alralor.realsimple.nttc.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.alralor.realsimple.nttc.model.dto.settings.PdpSettings;
import com.alralor.realsimple.nttc.parser.PdpSettingsParser;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.PdpSettingsHelper;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.FileSystemUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class FetchPdpSettingsTask extends Task<PdpSettings> {
    public static final String TAG = FetchPdpSettingsTask.class.getName();

    String mPdpRequestUrl;
    private String mFilename = null;
    private Context mContext = null;
    /**
     * Stays UNKNOWN for tasks built with the URL constructor, which only use the network path.
     */
    FileSystemUtils.FileLocation mFileLocation = FileSystemUtils.FileLocation.UNKNOWN;

    public FetchPdpSettingsTask(Context context, FileSystemUtils.FileLocation fileLocation, String filename) {
        this.mContext = context;
        this.mFileLocation = fileLocation;
        this.mFilename = filename;
    }

    public FetchPdpSettingsTask(Context context, String pdpRequestUrl) {
        this.mContext = context;
        this.mPdpRequestUrl = pdpRequestUrl;
    }

    @Override
    protected PdpSettings run() throws Exception {
        // A non-null filename selects the file path and takes precedence; the URL constructor
        // leaves mFilename null.
        if (mFilename != null) {
            return this.readSettingsFromFile();
        }

        HttpGet request = new HttpGet(mPdpRequestUrl);
        InputStream is = null;
        BufferedInputStream bis = null;
        HttpEntity entity = null;
        try {
            request.setHeader("Accept", "application/json");

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 30000;  // 30 seconds
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // A new client is built on every run with the 30-second connection timeout from the
            // parameters above.
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpclient.execute(request);
            int responseStatus = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            // Only 200 and 201 are accepted; any other status, for example 404, throws here, and
            // the catch below replaces the message after logging it.
            if (responseStatus == HttpStatus.SC_OK || responseStatus == HttpStatus.SC_CREATED) {
                if (entity != null) {
                    is = entity.getContent();
                    bis = new BufferedInputStream(is, 1024);
                    // read string response from stream and convert the string into JSONObject
                    String pdpSettingsJson = IOUtils.toString(bis);
                    PdpSettingsParser parser = new PdpSettingsParser();
                    PdpSettings pdpSettings = parser.parse(new JSONObject(pdpSettingsJson));
                    // Yields null, not an exception, when the parsed settings fail validation.
                    return this.cacheSettingsToFile(pdpSettingsJson, pdpSettings);
                } else {
                    throw new Exception("Network Error");
                }
            } else {
                throw new Exception("ERROR: PDP response came back with " + responseStatus);
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            e.printStackTrace();
            throw new Exception("Network Error");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                }
            }
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    CustomLog.e(TAG, "data refresh run() fetch error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the configured location and, on non-empty content, parses it and re-caches it through
     * cacheSettingsToFile, so the content is copied into the internal cache file. Returns null on
     * empty content, invalid settings or any exception, which is only logged.
     */
    public PdpSettings readSettingsFromFile() {
        try {
            String pdpSettingsJson = FileSystemUtils.readFileAsStringFromStorage(this.mContext, this.mFileLocation, this.mFilename);
            if (!TextUtils.isEmpty(pdpSettingsJson)) {
                PdpSettingsParser parser = new PdpSettingsParser();
                PdpSettings pdpSettings = parser.parse(new JSONObject(pdpSettingsJson));
                return this.cacheSettingsToFile(pdpSettingsJson, pdpSettings);
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "readSettingsFromFile: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Applies settings only when the cached JSON is present and valid, calling
     * loadServiceConstants before didLoadServerSettings. Returns null on a missing or empty file,
     * invalid settings or any exception.
     */
    public static PdpSettings readSettingsFromCachedFile(Context context, boolean isSignedIn) {
        try {
            String pdpSettingsJson = FileSystemUtils.readFileAsStringFromStorage(context, FileSystemUtils.FileLocation.INTERNAL, "nttc_server_settings.json");
            if (!TextUtils.isEmpty(pdpSettingsJson)) {
                PdpSettingsParser parser = new PdpSettingsParser();
                PdpSettings pdpSettings = parser.parse(new JSONObject(pdpSettingsJson));
                if (FetchPdpSettingsTask.isPdpSettingsValid(pdpSettings)) {
                    PdpSettingsHelper pdpSettingsHelper = new PdpSettingsHelper();
                    pdpSettingsHelper.loadServiceConstants(context, pdpSettings);
                    pdpSettingsHelper.didLoadServerSettings(context, isSignedIn);
                    return pdpSettings;
                }
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "pdpSettings fetch error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The old cache file is deleted before validation, so invalid settings leave no cache at all
     * and return null. A failed write is only printed, and the settings are still returned.
     */
    private PdpSettings cacheSettingsToFile(String pdpSettingsJson, PdpSettings pdpSettings) throws IOException {
        // delete existing server settings file
        File file = new File(this.mContext.getFilesDir(), "nttc_server_settings.json");
        if (file.exists()) {
            file.delete();
        }
        if (isPdpSettingsValid(pdpSettings)) {
            FileOutputStream serverSettingsFile = null;
            try {
                // MODE_PRIVATE writes into the same getFilesDir() file that was deleted above;
                // getBytes uses the platform default charset.
                serverSettingsFile = this.mContext.openFileOutput("nttc_server_settings.json", Context.MODE_PRIVATE);
                serverSettingsFile.write(pdpSettingsJson.getBytes());
                serverSettingsFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Covers the path where write throws before the explicit close.
                IOUtils.closeQuietly(serverSettingsFile);
            }
        } else {
            return null;
        }
        return pdpSettings;
    }

    /**
     * Returns true if valid; false otherwise
     */
    protected static boolean isPdpSettingsValid(PdpSettings pdpSettings) {
        // Fields are checked in a fixed order; the first empty one is logged and ends the check
        // with false.
        if (TextUtils.isEmpty(pdpSettings.getRecipeSearchFeedUrl())) {
            CustomLog.e(TAG, "RecipeSearchFeedUrl not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getRecipeSearchSinceQualifier())) {
            CustomLog.e(TAG, "getRecipeSearchSinceQualifier not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getSponsorFeedUrl())) {
            CustomLog.e(TAG, "SponsorFeedUrl not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getLucieBaseUrl())) {
            CustomLog.e(TAG, "LucieBaseUrl not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getLucieAppId())) {
            CustomLog.e(TAG, "LucieAppId not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getOmnitureAccount())) {
            CustomLog.e(TAG, "OmnitureAccount not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getOmnitureTrackingServer())) {
            CustomLog.e(TAG, "OmnitureTrackingServer not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getEchoUrl())) {
            CustomLog.e(TAG, "getEchoUrl not found");
            return false;
        }
        if (TextUtils.isEmpty(pdpSettings.getEchoGcmSenderId())) {
            CustomLog.e(TAG, "getEchoGcmSenderId not found");
            return false;
        }
        return true;
    }
    
    /**
     * Removes the same internal file that cacheSettingsToFile writes and
     * readSettingsFromCachedFile reads.
     */
    public static void deleteCachedSettingsFile(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + "nttc_server_settings.json");
        if (file.exists()) {
            file.delete();
        }
    }

}
