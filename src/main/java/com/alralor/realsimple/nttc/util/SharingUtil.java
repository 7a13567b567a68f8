package com.alralor.realsimple.nttc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the e-mail and SMS composers for sharing a recipe.
 */
public class SharingUtil {

    private static final String TAG = SharingUtil.class.getSimpleName();

    private static final String EMAIL_MIME_TYPE = "message/rfc822";

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 15000;

    private SharingUtil() {
    }

    /**
     * Opens an e-mail composer, through a chooser, with the subject and body. When the network is
     * reachable and a thumbnail URL is given, the thumbnail is first downloaded off the main thread
     * to "recipeId.jpg" in the app's cache and attached; if that fails, the e-mail goes without
     * it. The composer is always started on the main thread.
     */
    public static void loadEmail(final Activity activity, final String subject, final String body,
                                 final String thumbnailUrl, final String recipeId, boolean isNetworkReachable) {
        if (activity == null) {
            return;
        }
        if (!isNetworkReachable || TextUtils.isEmpty(thumbnailUrl)) {
            startEmailActivity(activity, subject, body, null);
            return;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File thumbnail = downloadThumbnail(activity, thumbnailUrl, recipeId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            startEmailActivity(activity, subject, body, thumbnail);
                        }
                    }
                });
            }
        }, TAG + ".thumbnail").start();
    }

    /**
     * Opens the SMS composer with the message as its body, with no recipient set.
     */
    public static void startSMSActivity(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", message);
        try {
            activity.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            // Older messaging apps take the body through ACTION_VIEW of an sms: address.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
            viewIntent.putExtra("sms_body", message);
            try {
                activity.startActivity(viewIntent);
            } catch (ActivityNotFoundException e2) {
                CustomLog.w(TAG, "startSMSActivity: no SMS app found");
                MessageHelper.showToastShort(activity, "No SMS app found on your device");
            }
        }
    }

    private static void startEmailActivity(Activity activity, String subject, String body, File attachment) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType(EMAIL_MIME_TYPE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
        } catch (ActivityNotFoundException e) {
            CustomLog.w(TAG, "startEmailActivity: no e-mail app found");
            MessageHelper.showToastShort(activity, "No email client app found on your device");
        }
    }

    /**
     * Returns the downloaded file, or null on any failure. The file goes to the external cache,
     * which mail apps can read, or to the internal cache when there is no external storage.
     */
    private static File downloadThumbnail(Activity activity, String thumbnailUrl, String recipeId) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        String fileName = (TextUtils.isEmpty(recipeId) ? "recipe" : recipeId.replaceAll("[^A-Za-z0-9._-]", "_")) + ".jpg";
        File file = new File(dir, fileName);

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(thumbnailUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CustomLog.w(TAG, "downloadThumbnail: HTTP " + connection.getResponseCode() + " for " + thumbnailUrl);
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return file;
        } catch (IOException | ClassCastException e) {
            CustomLog.w(TAG, "downloadThumbnail: " + e.getMessage());
            closeQuietly(out);
            out = null;
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
    }
}
