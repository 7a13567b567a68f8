package com.alralor.sdk.community.model;

// Stands in for the maker's SDK community resource record.

import java.util.Date;

public class CommunityResourceImpl implements CommunityResource {

    private String mContentId;
    private String mContentName;
    private String mContentUrl;
    private Date mUpdatedAt;
    private CommunityRating mRatings;

    public CommunityResourceImpl() {
    }

    public CommunityResourceImpl(String contentId, Date updatedAt, CommunityRating ratings) {
        mContentId = contentId;
        mUpdatedAt = updatedAt;
        mRatings = ratings;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    @Override
    public void setContentName(String contentName) {
        mContentName = contentName;
    }

    @Override
    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    @Override
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public CommunityRating getRatings() {
        return mRatings;
    }

    @Override
    public String toString() {
        return "CommunityResource[" + mContentId + ", " + mContentName + ", " + mContentUrl + "]";
    }
}
