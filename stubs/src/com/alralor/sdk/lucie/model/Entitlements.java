package com.alralor.sdk.lucie.model;

// Stands in for the maker's SDK entitlements answer, which carries the user's current token.

public class Entitlements {

    private final AuthToken mAuthToken;

    public Entitlements(AuthToken authToken) {
        mAuthToken = authToken;
    }

    public AuthToken getAuthToken() {
        return mAuthToken;
    }
}
