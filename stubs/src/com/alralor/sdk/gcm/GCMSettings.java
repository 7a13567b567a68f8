package com.alralor.sdk.gcm;

// Stands in for the maker's SDK push settings: the values the app sets for registration, and
// the registration id, which is kept in the SDK's preferences.

import android.content.Context;
import android.content.SharedPreferences;

public class GCMSettings {

    private static final String PREFS_NAME = "com.alralor.sdk.gcm.GCMSettings";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    private String mAppIdentifier;
    private String mDeviceIdentifier;
    private String mRegistrationUrl;
    private String mSender;
    private String mSSLKeystorePassword;
    private int mSSLKeystoreResId;
    private String mUserLucieIdentifier;

    public GCMSettings() {
    }

    /** The stored registration id, or null when not registered. */
    public String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, null);
    }

    void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (registrationId == null) {
            editor.remove(KEY_REGISTRATION_ID);
        } else {
            editor.putString(KEY_REGISTRATION_ID, registrationId);
        }
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setAppIdentifier(String appIdentifier) {
        mAppIdentifier = appIdentifier;
    }

    public String getDeviceIdentifier() {
        return mDeviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        mDeviceIdentifier = deviceIdentifier;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        mRegistrationUrl = registrationUrl;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public void setSSLKeystorePassword(String sslKeystorePassword) {
        mSSLKeystorePassword = sslKeystorePassword;
    }

    public void setSSLKeystoreResId(int sslKeystoreResId) {
        mSSLKeystoreResId = sslKeystoreResId;
    }

    public String getUserLucieIdentifier() {
        return mUserLucieIdentifier;
    }

    public void setUserLucieIdentifier(String userLucieIdentifier) {
        mUserLucieIdentifier = userLucieIdentifier;
    }

    @Override
    public String toString() {
        return "GCMSettings[app=" + mAppIdentifier + ", sender=" + mSender + ", url=" + mRegistrationUrl
                + ", device=" + mDeviceIdentifier + ", user=" + mUserLucieIdentifier + "]";
    }
}
