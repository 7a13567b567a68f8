package com.alralor.sdk.lucie.service;

// Stands in for the maker's SDK sign-in client failure: a message and the service's status or
// error code (410: the token has expired).

public class LucieException extends Exception {

    private final int mCode;

    public LucieException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
