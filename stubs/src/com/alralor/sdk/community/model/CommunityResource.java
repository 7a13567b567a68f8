package com.alralor.sdk.community.model;

// Stands in for the maker's SDK community resource: a piece of content (id, name, address)
// that a user bookmarks or rates.

import java.util.Date;

public interface CommunityResource {

    String getContentId();

    void setContentId(String contentId);

    void setContentName(String contentName);

    void setContentUrl(String contentUrl);

    /** When the user last bookmarked or rated it. */
    Date getUpdatedAt();

    /** The user's rating of it, or null. */
    CommunityRating getRatings();
}
