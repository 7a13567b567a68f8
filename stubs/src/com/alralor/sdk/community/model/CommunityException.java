package com.alralor.sdk.community.model;

// Stands in for the maker's SDK community client failure.

public class CommunityException extends Exception {

    public CommunityException(String message) {
        super(message);
    }
}
