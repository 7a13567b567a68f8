package com.alralor.sdk.community.model;

// Stands in for the maker's SDK rating of a community resource: the score and when it was set.

import java.util.Date;

public class CommunityRating {

    private final int mScore;
    private final Date mLastUpdatedAt;

    public CommunityRating(int score, Date lastUpdatedAt) {
        mScore = score;
        mLastUpdatedAt = lastUpdatedAt;
    }

    public int getScore() {
        return mScore;
    }

    public Date getLastUpdatedAt() {
        return mLastUpdatedAt;
    }
}
