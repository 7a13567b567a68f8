package com.alralor.sdk.util;

// Stands in for the maker's SDK app configuration helper: a stable, hashed device id and the
// display size.

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AppConfiguration {

    private static final String PREFS_NAME = "com.alralor.sdk.util.AppConfiguration";
    private static final String KEY_DEVICE_ID = "deviceId";
    // the value some early devices share, so it identifies nothing
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String sDeviceId;

    private AppConfiguration() {
    }

    /**
     * The display size in pixels, as a Rect anchored at 0,0.
     */
    public static Rect getDisplayDimension(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A per-device id that never changes for this installation: the SHA-256 (hex) of the
     * ANDROID_ID, or of a random UUID where there is none. It is computed once and kept in the
     * SDK's own preferences.
     */
    public static synchronized String getEncryptedDeviceId(Context context) {
        if (sDeviceId != null) {
            return sDeviceId;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            String source = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (source == null || source.length() == 0 || BROKEN_ANDROID_ID.equals(source)) {
                source = UUID.randomUUID().toString();
            }
            id = sha256Hex(context.getPackageName() + ":" + source);
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        sDeviceId = id;
        return id;
    }

    private static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
