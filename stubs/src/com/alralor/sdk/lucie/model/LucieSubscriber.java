package com.alralor.sdk.lucie.model;

// Stands in for the maker's SDK subscriber record carried by a sign-in token.

public class LucieSubscriber {

    private final String mSubscriberId;
    private final String mSubscriberType;

    public LucieSubscriber(String subscriberId, String subscriberType) {
        mSubscriberId = subscriberId;
        mSubscriberType = subscriberType;
    }

    public String getSubscriberId() {
        return mSubscriberId;
    }

    public String getSubscriberType() {
        return mSubscriberType;
    }

    @Override
    public String toString() {
        return "LucieSubscriber[id=" + mSubscriberId + ", type=" + mSubscriberType + "]";
    }
}
