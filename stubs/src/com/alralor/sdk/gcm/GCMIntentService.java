package com.alralor.sdk.gcm;

// Stands in for the maker's SDK push service. Bound, it hands out a GCMBinder: register() makes
// a new registration id and unregister() drops it, each reported to the Listener on the main
// thread (no push or registration server is contacted). Started with a
// com.google.android.c2dm.intent.RECEIVE intent, it hands that intent's extras to
// Listener.onGCMMessage.

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class GCMIntentService extends Service {

    private static final String TAG = "sdk.GCMIntentService";

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** The extras that may hold a push's message text, in the order they are tried. */
    private static final String[] MESSAGE_EXTRAS = {"data.message", "message"};

    // one listener for the process, whichever instance of the service the system made
    private static volatile Listener sListener;

    private final String mSenderId;
    private final GCMSettings mSettings = new GCMSettings();
    private final GCMBinder mBinder = new GCMBinder();

    public interface Listener {
        void onGCMMessage(String message, Bundle data);

        void onGCMRegistration();

        void onGCMUnregistration();

        void onGCMError(String error);
    }

    public GCMIntentService(String senderId) {
        mSenderId = senderId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String message = null;
            for (String key : MESSAGE_EXTRAS) {
                if (message == null) {
                    message = extras.getString(key);
                }
            }
            Listener listener = sListener;
            if (listener != null) {
                listener.onGCMMessage(message, extras);
            } else {
                Log.w(TAG, "push received with no listener set: " + extras);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The bound interface of the service. */
    public class GCMBinder extends Binder {

        public GCMSettings getSettings() {
            return mSettings;
        }

        public void setListener(Listener listener) {
            sListener = listener;
        }

        /** Makes and stores a new registration id, then reports onGCMRegistration. */
        public void register() {
            String registrationId = UUID.randomUUID().toString().replace("-", "");
            mSettings.setRegistrationId(GCMIntentService.this, registrationId);
            String sender = mSettings.getSender() != null ? mSettings.getSender() : mSenderId;
            Log.d(TAG, "registered with sender " + sender + ": " + mSettings + " id=" + registrationId);
            post(new Runnable() {
                @Override
                public void run() {
                    Listener listener = sListener;
                    if (listener != null) {
                        listener.onGCMRegistration();
                    }
                }
            });
        }

        /** Drops the stored registration id, then reports onGCMUnregistration. */
        public void unregister() {
            mSettings.setRegistrationId(GCMIntentService.this, null);
            Log.d(TAG, "unregistered " + mSettings);
            post(new Runnable() {
                @Override
                public void run() {
                    Listener listener = sListener;
                    if (listener != null) {
                        listener.onGCMUnregistration();
                    }
                }
            });
        }

        /** Links the registration to the user's community id. */
        public void updateEchoWithLucieId(String lucieId) {
            mSettings.setUserLucieIdentifier(lucieId);
            Log.d(TAG, "registration linked to " + lucieId);
        }
    }
}
