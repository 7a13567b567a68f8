/*
 * Singleton that keeps the user's favorites, shopping list and ratings in step between the local
 * ProfileRecipeDao tables and the community service. syncBookmarks and downloadRatings first push
 * local records changed since the time stored under "lastFavoritesRecipesFetchAt", then request
 * the server copy. The callbacks write the result into the database, update
 * RecipeDownloadSessionState and send a local broadcast naming success or failure.
 * bookmarkFavoriteRecipe and rateRecipe build a CommunityResource whose content id carries a
 * prefix that the constructor assigns, so these static prefixes hold their final values only once
 * an instance exists.
 */
package com.alralor.realsimple.nttc.service.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;
import com.alralor.sdk.lucie.concurrent.Task;

import java.util.Date;
import java.util.List;

/**
 * This class is responsible for communicating NTTC actions back to the community service for the logged in community user.
 * 
 * This includes actions for ratings, favorites and the shopping list.
 */
public class CommunityHelper {

	protected static final String TAG = CommunityHelper.class.getSimpleName();

	/**
	 * Static and shared by all instances: null and "" until the constructor sets "SL--" and
	 * "RATE--".
	 */
	protected static String SHOPPING_LIST_PREFIX = null;
	protected static String RATING_LIST_PREFIX = "";

	/**
	 * Each sync or download marks a start here before its request and a completion in its
	 * callback.
	 */
	private RecipeDownloadSessionState mRecipeDownloadSessionState = RecipeDownloadSessionState.getInstance();

	// Singleton instance
	protected static CommunityHelper mCommunityHelperInstance = null;

	protected Context mContext;
	protected LocalBroadcastManager mLocalBroadcastManager = null;

	/**
	 * Reached only through getInstance, so the prefixes are set before any content id is built.
	 */
	private CommunityHelper(Context context) {
		this.mContext = context;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		SHOPPING_LIST_PREFIX = "SL--";
		RATING_LIST_PREFIX = "RATE--";
	}

	/**
	 * Once an instance exists, both branches return it, whatever the token holds. A new instance
	 * is built only on the first call, and it keeps the context passed then.
	 */
	public static CommunityHelper getInstance(final Context context) {
		if (mCommunityHelperInstance != null) {
			// lets make sure there is a logged in user
			String userToken = ServiceFactory.getUserPreferences().getLucieToken();
			if (!TextUtils.isEmpty(userToken)) {
				return mCommunityHelperInstance;
			}
		}
		if (mCommunityHelperInstance == null) {
			mCommunityHelperInstance = new CommunityHelper(context);
		}
		return mCommunityHelperInstance;
	}

	/**
	 * Pushes out-of-sync bookmark/favorites and shopping list elements, then fetches the user's bookmarks from the backend
	 */
	public void syncBookmarks() {
		// With no community service nothing is pushed or requested: no session-state change and no
		// broadcast.
		CommunityService communityService = ServiceFactory.getCommunityService(mContext);
		if (communityService != null) {
			// last fetch time
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			// -1 means no bookmark fetch has succeeded yet. In that case nothing is pushed and the
			// full list is fetched.
			long time = settings.getLong("lastFavoritesRecipesFetchAt", -1L);
			if (time != -1L) {
				Date lastFetchDate = new Date(time);
				final ProfileRecipeDao profileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
				final List<RSProfileRecipe> favoritedElements = profileRecipeDao.getOutOfSyncFavoritedRecipes(lastFetchDate);
				final List<RSProfileRecipe> shoppingElements = profileRecipeDao.getOutOfSyncShoppingListRecipes(lastFetchDate);

				// Both loops use bookmarkFavoriteRecipe. The flag routes shopping-list entries to
				// ids prefixed "SL--" and sends favorites under the bare recipe id.
				for (RSProfileRecipe data : favoritedElements) {
					bookmarkFavoriteRecipe(data.getRecipe(), data.isFavorited(), false);
				}
				for (RSProfileRecipe data : shoppingElements) {
					bookmarkFavoriteRecipe(data.getRecipe(), data.isInShoppingList(), true);
				}
			}
			// Marked before the asynchronous call so the completed state reported by
			// BookmarksRetrieveCallback pairs with this start.
			mRecipeDownloadSessionState.favoritesDownloadStarted();
			communityService.getBookmarks(new BookmarksRetrieveCallback());
		}
	}

	/**
	 * Pushes out-of-sync ratings, then fetches the user's ratings from the backend
	 */
	public void downloadRatings() {
		CommunityService communityService = ServiceFactory.getCommunityService(mContext);
		if (communityService != null) {
			// last fetch time
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			// Reads the same key as syncBookmarks. Only a successful bookmark fetch writes it, so
			// the cutoff for pushing ratings is the last bookmark fetch.
			long time = settings.getLong("lastFavoritesRecipesFetchAt", -1L);
			if (time != -1L) {
				Date lastFetchDate = new Date(time);
				final ProfileRecipeDao profileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
				final List<RSProfileRecipe> ratings = profileRecipeDao.getOutOfSyncRatings(lastFetchDate);
				for (RSProfileRecipe data : ratings) {
					// The rating is turned into a String by concatenation, and the flag is false,
					// so a push starts as a first rating.
					rateRecipe(data.getRecipe(), data.getRating() + "", false);
				}
			}
			mRecipeDownloadSessionState.ratingsDownloadStarted();
			communityService.getRatings(new RatingsRetrieveCallback());
		}
	}

	/**
	 * Mark a super-recipe-object as favorited. This update is pushed back to the community service to update the user associated to the
	 * service.
	 */
	public void bookmarkFavoriteRecipe(RSRecipe superRecipe, boolean isBookmarked, boolean isForShoppingList) {
		CommunityService communityService = ServiceFactory.getCommunityService(mContext);
		if (communityService != null) {
			CommunityResource resource = new CommunityResourceImpl();
			// For recipe id "123", a shopping-list entry is sent as "SL--123" and a favorite as
			// "123", which keeps the two lists apart on the server.
			String contentId = isForShoppingList ? SHOPPING_LIST_PREFIX + superRecipe.getId() : superRecipe.getId();
			resource.setContentId(contentId);
			resource.setContentName(superRecipe.getTitleLowerCase());
			resource.setContentUrl(superRecipe.getHtmlLink());
			communityService.setResourceBookmarked(resource, isBookmarked, new BookmarkFavoriteCallback(isForShoppingList));
		}
	}

	/**
	 * Mark a super-recipe-object as rated either for a Init-rating or Re-rating. This update is pushed back to the community service to
	 * update the user associated to the service.
	 */
	public void rateRecipe(RSRecipe superRecipe, String rating, boolean reRateFlag) {
		CommunityService communityService = ServiceFactory.getCommunityService(mContext);
		if (communityService != null) {
			CommunityResource resource = new CommunityResourceImpl();
			// Every rating is sent as "RATE--" plus the recipe id, for example "RATE--123".
			resource.setContentId(RATING_LIST_PREFIX + superRecipe.getId());
			resource.setContentName(superRecipe.getTitleLowerCase());
			resource.setContentUrl(superRecipe.getHtmlLink());
			communityService.setResourceRating(resource, rating, reRateFlag, new RateResourceCallback(superRecipe, rating, reRateFlag));
		}
	}

	/**
	 * On success the local favorites are replaced and the fetch time is saved. On failure neither
	 * changes, so the next sync pushes from the older cutoff.
	 */
	protected class BookmarksRetrieveCallback extends Task.Callback<List<CommunityResource>> {
		@Override
		public void onTaskSuccess(List<CommunityResource> checkResult) {
			CustomLog.d(TAG, "Data Refresh: syncBookmarks success");
			syncFavoritesDb(checkResult);
			// save last fetch date
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			// Stores the current time, which later syncs use as the cutoff for out-of-sync
			// favorites, shopping-list items and ratings. commit() writes synchronously.
			settings.edit().putLong("lastFavoritesRecipesFetchAt", new Date().getTime()).commit();
			mRecipeDownloadSessionState.favoritesDownloadCompleted(true);
			broadcastIntent("community.favorites.success", null, "");
		}

		@Override
		public void onTaskFailure(Task.Error taskError, boolean checkResult) {
			CustomLog.w(TAG, "Data Refresh: syncBookmarks failure");
			mRecipeDownloadSessionState.favoritesDownloadCompleted(false);
			broadcastIntent("community.favorites.failed", null, "");
		}

		@Override
		public void onTaskProgress(Integer progress) {
		}
	}

	/**
	 * Unlike the bookmark callback, this one merges ratings into existing rows and saves no fetch
	 * time.
	 */
	protected class RatingsRetrieveCallback extends Task.Callback<List<CommunityResource>> {
		@Override
		public void onTaskSuccess(List<CommunityResource> checkResult) {
			CustomLog.d(TAG, "Data Refresh: ratings download success");
			updateRecipeRatingsDb(checkResult);
			mRecipeDownloadSessionState.ratingsDownloadCompleted(true);
			broadcastIntent("community.ratings.success", null, "");
		}

		@Override
		public void onTaskFailure(Task.Error taskError, boolean checkResult) {
			CustomLog.w(TAG, "Data Refresh: ratings download failure");
			mRecipeDownloadSessionState.ratingsDownloadCompleted(false);
			broadcastIntent("community.ratings.failed", null, "");
		}

		@Override
		public void onTaskProgress(Integer progress) {
		}

	}

	/**
	 * Update local db with Favorites/shopping-list fetched from the community service
	 */
	protected void syncFavoritesDb(List<CommunityResource> checkResult) {
		final ProfileRecipeDao profileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
		// A null or empty server list leaves the local table untouched. A non-empty list replaces
		// every row, since deleteAll runs before the add.
		if (checkResult != null && checkResult.size() > 0) {
			profileRecipeDao.deleteAll();
			profileRecipeDao.addCommunityResourceAsProfileRecipe(checkResult);
		}
	}

	/**
	 * Update local recipe ratings with ratings fetched from the community service
	 */
	protected void updateRecipeRatingsDb(List<CommunityResource> checkResult) {
		final ProfileRecipeDao profileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
		if (checkResult != null && checkResult.size() > 0) {
			// Updates ratings in place. Rows the server list omits keep their current values.
			profileRecipeDao.updateRecipeRatings(checkResult);
		}
	}

	/**
	 * @param methodType
	 *            - Intent action
	 * @param key
	 *            - Destination extra key
	 * @param value
	 *            - Destination extra value
	 */
	protected void broadcastIntent(String methodType, String key, String value) {
		Intent intent = new Intent(methodType);
		// Extras are added only for a non-empty key. Every call in this class passes null, so
		// receivers see only the action.
		if (!TextUtils.isEmpty(key)) {
			intent.putExtra(key, value);
		}
		CustomLog.d(TAG, "broadcastIntent 1: " + methodType);
		// LocalBroadcastManager delivers only to receivers registered inside this app's process.
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	protected class BookmarkFavoriteCallback extends Task.Callback<Boolean> {
		/**
		 * Kept from construction, though both outcome methods only log.
		 */
		Boolean mIsShopping = false;
		
		public BookmarkFavoriteCallback(Boolean isShopping) {
			mIsShopping = isShopping;
		}
		@Override
		public void onTaskSuccess(Boolean checkResult) {
			CustomLog.d(TAG, "bookmark success");
		}

		@Override
		public void onTaskFailure(Task.Error taskError, boolean checkResult) {
			CustomLog.d(TAG, "bookmark failed");
		}

		@Override
		public void onTaskProgress(Integer progress) {
		}

	}

	/** Retries a failed rating once with the flag inverted **/
	protected class RateResourceCallback extends Task.Callback<Boolean> {

		/**
		 * Holds the original arguments so a failed call can be resent unchanged apart from the
		 * flag.
		 */
		RSRecipe mSuperRecipe;
		String mRating;
		boolean mReRateFlag;

		public RateResourceCallback(RSRecipe superRecipe, String rating, boolean reRateFlag) {
			mSuperRecipe = superRecipe;
			mRating = rating;
			mReRateFlag = reRateFlag;
		}

		@Override
		public void onTaskSuccess(Boolean checkResult) {
			if (checkResult) {
				CustomLog.d(TAG, "rating success");
			}
		}

		/**
		 * The retry sends false, so its own callback holds mReRateFlag false and cannot retry
		 * again. Each rating is retried at most once.
		 */
		@Override
		public void onTaskFailure(Task.Error taskError, boolean checkResult) {
			CustomLog.d(TAG, "rating failed");
			// If the rating failed with error code 1, retry with the flag cleared
			if ((taskError.getCode() == 1) && mReRateFlag) {
				rateRecipe(mSuperRecipe, mRating, !mReRateFlag);
			}
		}

		@Override
		public void onTaskProgress(Integer progress) {
		}
	}
}
