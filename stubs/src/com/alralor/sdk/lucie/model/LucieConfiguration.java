package com.alralor.sdk.lucie.model;

// Stands in for the maker's SDK sign-in client configuration: the service's address, ids and
// keys, and the credentials or new customer of the next request.

public class LucieConfiguration {

    private String mBaseUrl;
    private String mAppID;
    private String mMagCode;
    private String mKioskAppID;
    private String mLucieCreateKey;
    private String mLucieQueryKey;
    private String mUsername;
    private String mPassword;
    private NewLucieCustomer mNewCustomer;

    public LucieConfiguration(String baseUrl, String appID, String magCode, String kioskAppID,
            String lucieCreateKey, String lucieQueryKey) {
        mBaseUrl = baseUrl;
        mAppID = appID;
        mMagCode = magCode;
        mKioskAppID = kioskAppID;
        mLucieCreateKey = lucieCreateKey;
        mLucieQueryKey = lucieQueryKey;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setAppID(String appID) {
        mAppID = appID;
    }

    public void setMagCode(String magCode) {
        mMagCode = magCode;
    }

    public void setKioskAppID(String kioskAppID) {
        mKioskAppID = kioskAppID;
    }

    public void setLucieCreateKey(String lucieCreateKey) {
        mLucieCreateKey = lucieCreateKey;
    }

    public void setLucieQueryKey(String lucieQueryKey) {
        mLucieQueryKey = lucieQueryKey;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public NewLucieCustomer getNewCustomer() {
        return mNewCustomer;
    }

    public void setNewCustomer(NewLucieCustomer newCustomer) {
        mNewCustomer = newCustomer;
    }
}
