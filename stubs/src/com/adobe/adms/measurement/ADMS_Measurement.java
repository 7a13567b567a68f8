// Stand-in for Adobe AppMeasurement 3.x (com.adobe.adms.measurement.ADMS_Measurement): only the
// members TrackingHelper calls. One shared instance keeps the variables of the hit being built;
// the track calls send nothing and write one log line with them instead.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";

    private static ADMS_Measurement sInstance;

    private Context mContext;
    private String mReportSuiteIds;
    private String mTrackingServer;
    private boolean mSsl;
    private boolean mDebugLogging;
    private boolean mOfflineTrackingEnabled;
    private String mVisitorId;

    private final Map<Integer, String> mProps = new TreeMap<Integer, String>();
    private final Map<Integer, String> mEvars = new TreeMap<Integer, String>();
    private String mChannel;
    private String mEvents;
    private String mProducts;
    private String mPurchaseId;

    private ADMS_Measurement() {
    }

    /** The instance made earlier by sharedInstance(Context), or a new one without a context. */
    public static synchronized ADMS_Measurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        ADMS_Measurement instance = sharedInstance();
        if (instance.mContext == null && context != null) {
            instance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public synchronized void configureMeasurement(String reportSuiteIds, String trackingServer) {
        mReportSuiteIds = reportSuiteIds;
        mTrackingServer = trackingServer;
    }

    public synchronized void setSSL(boolean ssl) {
        mSsl = ssl;
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    public synchronized void setOfflineTrackingEnabled(boolean enabled) {
        mOfflineTrackingEnabled = enabled;
    }

    public synchronized void setVisitorID(String visitorId) {
        mVisitorId = visitorId;
    }

    public synchronized void setChannel(String channel) {
        mChannel = channel;
    }

    public synchronized void setProp(int index, String value) {
        mProps.put(index, value);
    }

    public synchronized void setEvar(int index, String value) {
        mEvars.put(index, value);
    }

    public synchronized void setEvents(String events) {
        mEvents = events;
    }

    public synchronized void setProducts(String products) {
        mProducts = products;
    }

    public synchronized void setPurchaseID(String purchaseId) {
        mPurchaseId = purchaseId;
    }

    public synchronized void clearVars() {
        mProps.clear();
        mEvars.clear();
        mChannel = null;
        mEvents = null;
        mProducts = null;
        mPurchaseId = null;
    }

    /**
     * Only keeps the application context here. In AppMeasurement, startActivity and stopActivity
     * also gather lifecycle data such as launches and session length, which this stub and its
     * empty stopActivity never record.
     */
    public synchronized void startActivity(Activity activity) {
        if (mContext == null && activity != null) {
            mContext = activity.getApplicationContext();
        }
    }

    public synchronized void stopActivity() {
    }

    /**
     * AppMeasurement sends a hit built from the set variables to the tracking server, or queues it
     * when offline. This stub and the two calls below send nothing and only log.
     */
    public synchronized void track() {
        log("track", null);
    }

    public synchronized void trackAppState(String state) {
        log("trackAppState", state);
    }

    public synchronized void trackEvents(String events) {
        log("trackEvents", events);
    }

    private void log(String call, String argument) {
        Log.d(TAG, call + (argument != null ? "(" + argument + ")" : "()")
                + " not sent (stand-in): suite=" + mReportSuiteIds + " server=" + mTrackingServer
                + " ssl=" + mSsl + " debug=" + mDebugLogging + " offline=" + mOfflineTrackingEnabled
                + " visitor=" + mVisitorId + " channel=" + mChannel + " events=" + mEvents
                + " products=" + mProducts + " purchaseId=" + mPurchaseId
                + " props=" + mProps + " evars=" + mEvars);
    }
}
