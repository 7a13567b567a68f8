package com.alralor.sdk.lucie.model;

// Stands in for the maker's SDK sign-in token: the token string, the community id, the
// subscriber, whether the subscription is active, and when to check again.

public class AuthToken {

    private final String mToken;
    private final String mCommunityId;
    private final LucieSubscriber mLucieSubscriber;
    private final boolean mSubscriberActive;
    private final long mNextAuthCheckInSeconds;

    public AuthToken(String token, String communityId, LucieSubscriber lucieSubscriber,
            boolean subscriberActive, long nextAuthCheckInSeconds) {
        mToken = token;
        mCommunityId = communityId;
        mLucieSubscriber = lucieSubscriber;
        mSubscriberActive = subscriberActive;
        mNextAuthCheckInSeconds = nextAuthCheckInSeconds;
    }

    public String getToken() {
        return mToken;
    }

    public String getCommunityId() {
        return mCommunityId;
    }

    public LucieSubscriber getLucieSubscriber() {
        return mLucieSubscriber;
    }

    public boolean isSubscriberActive() {
        return mSubscriberActive;
    }

    public long getNextAuthCheckInSeconds() {
        return mNextAuthCheckInSeconds;
    }
}
