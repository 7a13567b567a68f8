package com.alralor.sdk.community;

// Stands in for the maker's SDK community client (profiles, bookmarks and ratings). It keeps an
// in-process store shared by all instances and answers through the callbacks it is given, on the
// main thread, in the order the calls were made.

import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;
import com.alralor.sdk.lucie.concurrent.Task;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityService {

    /** findProfile: the user has no profile yet. */
    public static final int ERROR_NO_PROFILE = HttpURLConnection.HTTP_UNAUTHORIZED;
    /** setResourceRating: a first rating sent as a re-rating, or a re-rating sent as a first. */
    public static final int ERROR_RATING_MODE = 1;
    /** A resource without a content id, or a rating that is not 1 to 5. */
    public static final int ERROR_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;

    private static final String CONTENT_PREFIX_SEPARATOR = "--";

    // the store: one member per section and user
    private static final Map<String, Member> sMembers = new HashMap<String, Member>();

    private final String mUserKey;
    private final String mMemberKey;

    /**
     * A client for the user of the given sign-in token. The stand-in sign-in tokens read
     * "<community id>.<random>", so a user keeps the same data across token refreshes; any other
     * token is its own key.
     */
    public CommunityService(String communityUrl, String appId, String communitySectionId,
            String userToken) throws CommunityException {
        if (userToken == null || userToken.length() == 0) {
            throw new CommunityException("A signed-in user token is required");
        }
        int dot = userToken.indexOf('.');
        mUserKey = dot > 0 ? userToken.substring(0, dot) : userToken;
        mMemberKey = communitySectionId + "/" + mUserKey;
    }

    /** The user's profile, or a failure with ERROR_NO_PROFILE (401) when there is none. */
    public void findProfile(Task.Callback<CommunityProfile> callback) {
        submit(new StoreTask<CommunityProfile>() {
            @Override
            CommunityProfile work(Member member) {
                if (member.mProfile == null) {
                    setError(new Task.Error(ERROR_NO_PROFILE, "No community profile for this user"));
                }
                return member.mProfile;
            }
        }, callback);
    }

    /** The user's profile, created with this user name and e-mail when there is none. */
    public void findOrCreateProfile(final String userName, final String email,
            Task.Callback<CommunityProfile> callback) {
        submit(new StoreTask<CommunityProfile>() {
            @Override
            CommunityProfile work(Member member) {
                if (member.mProfile == null) {
                    member.mProfile = new CommunityProfile(mUserKey, userName, email);
                }
                return member.mProfile;
            }
        }, callback);
    }

    /**
     * Every resource the user has bookmarked or rated, each with its content id as sent and the
     * time of that bookmark or rating (rated ones also carry the rating).
     */
    public void getBookmarks(Task.Callback<List<CommunityResource>> callback) {
        submit(new StoreTask<List<CommunityResource>>() {
            @Override
            List<CommunityResource> work(Member member) {
                List<CommunityResource> list = new ArrayList<CommunityResource>();
                for (Map.Entry<String, Date> entry : member.mBookmarks.entrySet()) {
                    list.add(new CommunityResourceImpl(entry.getKey(), entry.getValue(), null));
                }
                for (Map.Entry<String, CommunityRating> entry : member.mRatings.entrySet()) {
                    CommunityRating rating = entry.getValue();
                    list.add(new CommunityResourceImpl(entry.getKey(), rating.getLastUpdatedAt(), rating));
                }
                return list;
            }
        }, callback);
    }

    /**
     * The user's ratings. Each comes under the id of the content it rates: the content id sent,
     * less a leading "<kind>--" prefix.
     */
    public void getRatings(Task.Callback<List<CommunityResource>> callback) {
        submit(new StoreTask<List<CommunityResource>>() {
            @Override
            List<CommunityResource> work(Member member) {
                List<CommunityResource> list = new ArrayList<CommunityResource>();
                for (Map.Entry<String, CommunityRating> entry : member.mRatings.entrySet()) {
                    String contentId = entry.getKey();
                    int separator = contentId.indexOf(CONTENT_PREFIX_SEPARATOR);
                    if (separator >= 0) {
                        contentId = contentId.substring(separator + CONTENT_PREFIX_SEPARATOR.length());
                    }
                    CommunityRating rating = entry.getValue();
                    list.add(new CommunityResourceImpl(contentId, rating.getLastUpdatedAt(), rating));
                }
                return list;
            }
        }, callback);
    }

    /** Adds or removes the user's bookmark of the resource; answers true. */
    public void setResourceBookmarked(CommunityResource resource, final boolean bookmarked,
            Task.Callback<Boolean> callback) {
        final String contentId = resource == null ? null : resource.getContentId();
        submit(new StoreTask<Boolean>() {
            @Override
            Boolean work(Member member) {
                if (contentId == null || contentId.length() == 0) {
                    setError(new Task.Error(ERROR_BAD_REQUEST, "The resource has no content id"));
                    return Boolean.FALSE;
                }
                if (bookmarked) {
                    member.mBookmarks.put(contentId, new Date());
                } else {
                    member.mBookmarks.remove(contentId);
                }
                return Boolean.TRUE;
            }
        }, callback);
    }

    /**
     * Rates the resource 1 to 5; answers true. A first rating must come with reRate false and a
     * change with reRate true, or the call fails with ERROR_RATING_MODE (1).
     */
    public void setResourceRating(CommunityResource resource, final String rating,
            final boolean reRate, Task.Callback<Boolean> callback) {
        final String contentId = resource == null ? null : resource.getContentId();
        submit(new StoreTask<Boolean>() {
            @Override
            Boolean work(Member member) {
                int score;
                try {
                    score = Integer.parseInt(rating == null ? "" : rating.trim());
                } catch (NumberFormatException e) {
                    score = 0;
                }
                if (contentId == null || contentId.length() == 0 || score < 1 || score > 5) {
                    setError(new Task.Error(ERROR_BAD_REQUEST, "A rating needs a content id and a score of 1 to 5"));
                    return Boolean.FALSE;
                }
                boolean rated = member.mRatings.containsKey(contentId);
                if (rated && !reRate) {
                    setError(new Task.Error(ERROR_RATING_MODE, "Already rated: send a re-rating"));
                    return Boolean.FALSE;
                }
                if (!rated && reRate) {
                    setError(new Task.Error(ERROR_RATING_MODE, "Not rated yet: send a first rating"));
                    return Boolean.FALSE;
                }
                member.mRatings.put(contentId, new CommunityRating(score, new Date()));
                return Boolean.TRUE;
            }
        }, callback);
    }

    private static <T> void submit(StoreTask<T> task, Task.Callback<T> callback) {
        task.registerOnCompleteCallback(callback);
        task.start();
    }

    /** A request answered from the store, on the client's background thread. */
    private abstract class StoreTask<T> extends Task<T> {
        abstract T work(Member member);

        @Override
        protected T run() {
            synchronized (sMembers) {
                Member member = sMembers.get(mMemberKey);
                if (member == null) {
                    member = new Member();
                    sMembers.put(mMemberKey, member);
                }
                return work(member);
            }
        }
    }

    /** One user's data. */
    private static class Member {
        CommunityProfile mProfile;
        final Map<String, Date> mBookmarks = new LinkedHashMap<String, Date>();
        final Map<String, CommunityRating> mRatings = new LinkedHashMap<String, CommunityRating>();
    }
}
