package com.alralor.realsimple.nttc.util;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * Class that contains several helpful style related methods for UI usage.
 */
public class UIUtils {
    private static final String TAG = UIUtils.class.getSimpleName();

    /** Regular expression for determining if a string needs to be unescaped */
    private static final Pattern REGEX_HTML_ESCAPE = Pattern.compile(".*&\\S;.*");


    /** Check if the current device supports honeycomb */
    public static boolean hasHoneycomb() {
        // True on API level 11 (Honeycomb) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
