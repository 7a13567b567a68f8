package com.alralor.realsimple.nttc.inapp.google.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int mResponse;
    String mMessage;
 
    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or blank message leaves just the code's description; otherwise the message
        // follows it after one space.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = IabHelper.getResponseDesc(response) + " " + message;
        }
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * Only response code 0 is success; every other value, negative ones included, counts as
     * failure.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
