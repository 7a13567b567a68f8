/*
 * GCM message-handling service that passes a sender id up to the SDK's base service and logs which
 * constructor was used.
 */
package com.alralor.realsimple.nttc;

import com.alralor.realsimple.nttc.util.CustomLog;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends com.alralor.sdk.gcm.GCMIntentService {

    public static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * The no-argument form is the one the platform uses to instantiate a declared service, so the
     * sender id comes from the application singleton's loadGCMSenderId.
     */
    public GCMIntentService() {
        super(RealSimpleNttcApplication.getInstance().loadGCMSenderId());
        CustomLog.d(TAG, "GCMIntentService constructor without SenderId");
    }

    public GCMIntentService(String senderID) {
        super(senderID);
        CustomLog.d(TAG, "GCMIntentService constructor with SenderId="+senderID);
    }

}
