// Stand-in for the legacy comScore analytics client (com.comscore.analytics.comScore): only the
// static members the application calls. It sends nothing; Start() logs one line.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {
    private static final String TAG = "comScore";

    private static Context sAppContext;
    private static boolean sSecure;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static void setSecure(boolean secure) {
        sSecure = secure;
    }

    public static void Start() {
        Log.d(TAG, "Start (stand-in: nothing is sent) context=" + (sAppContext != null) + " secure=" + sSecure);
    }
}
