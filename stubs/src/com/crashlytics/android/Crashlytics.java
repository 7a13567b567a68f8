// Stand-in for the Crashlytics 1.x crash reporter (com.crashlytics.android.Crashlytics): only the
// static start(Context) the application calls. It reports nothing anywhere; it logs one line.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.d(TAG, "start (stand-in: crash reporting is off)");
    }
}
