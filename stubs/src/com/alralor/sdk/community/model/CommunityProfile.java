package com.alralor.sdk.community.model;

// Stands in for the maker's SDK community profile: its id, user name and e-mail.

public class CommunityProfile {

    private final String mId;
    private final String mUserName;
    private final String mEmail;

    public CommunityProfile(String id, String userName, String email) {
        mId = id;
        mUserName = userName;
        mEmail = email;
    }

    @Override
    public String toString() {
        return "CommunityProfile[id=" + mId + ", userName=" + mUserName + ", email=" + mEmail + "]";
    }
}
