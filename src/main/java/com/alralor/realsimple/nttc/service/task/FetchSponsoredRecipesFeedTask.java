package com.alralor.realsimple.nttc.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;
import com.alralor.realsimple.nttc.db.dao.SponsoredRecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.parser.SponsoredRecipesFeedParser;
import com.alralor.realsimple.nttc.service.recipe.RecipeRequest;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DateUtil;
import com.alralor.sdk.util.FileSystemUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the sponsored recipes feed and stores its sponsors.
 */
public class FetchSponsoredRecipesFeedTask extends AbstractRecipeTask<Integer> {

	private static final String TAG = FetchSponsoredRecipesFeedTask.class.getCanonicalName();

	private String mFilename = null;
	private Context mContext = null;
	FileSystemUtils.FileLocation mFileLocation = FileSystemUtils.FileLocation.UNKNOWN;

	public FetchSponsoredRecipesFeedTask(RecipeRequest request) {
		super(request);
	}

	public FetchSponsoredRecipesFeedTask(RecipeRequest request, Context context, FileSystemUtils.FileLocation location, String filename) {
		super(request);
		this.mContext = context;
		this.mFileLocation = location;
		this.mFilename = filename;
	}

	// Endeca Sponsored Recipes Feed
	@Override
	protected Integer run() throws Exception {
		String json = null;
		// When a filename was given, the feed is read from local storage instead of the network,
		// and only then are the context and file location used.
		if (mFilename != null) {
			json = FileSystemUtils.readFileAsStringFromStorage(mContext, mFileLocation, mFilename);
		} else {
			json = executeRequest();
		}
		int result = 0;
		// A null or empty body returns 0 and leaves the stored sponsor data untouched.
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject = new JSONObject(json);

			// getJSONObject throws if "channel" is missing, and the exception leaves run() before
			// anything is deleted.
			JSONObject sponsorsJsonObject = jsonObject.getJSONObject("channel");
			Date publishDate = getFeedPublishDate(sponsorsJsonObject);
			String lastPublishTimeStamp = mRequest.getLastRunTimeStamp();
			boolean canProcessFeedUpdate = isSponsoredFeedUpdatedSinceLastRun(publishDate, lastPublishTimeStamp);
			if (canProcessFeedUpdate) {
				// Stays true unless saveSponsors runs, so a null or empty sponsor list never
				// records the feed timestamp and the same feed is processed again next run.
				boolean errorInSaving = true;
				SponsoredRecipesFeedParser jsonParser = new SponsoredRecipesFeedParser();
				List<RSRecipeSponsor> resultList = jsonParser.parse(json);

				// Delete any existing sponsored recipes from the DB
				RecipeDao recipeDao = DatabaseHelper.getInstance().getRecipeDao();
				// These deletes run before the result list is checked, so a feed with no sponsors
				// still clears all sponsored data.
				recipeDao.deleteAllCreatedAsSponsored();
				recipeDao.clearSponsorshipType();

				SponsoredRecipeDao sponsoredRecipeDao = DatabaseHelper.getInstance().getSponsoredRecipeDao();
				sponsoredRecipeDao.deleteAll();

				// Save the latest set of sponsors
				RecipeSponsorDao recipeSponsorDao = DatabaseHelper.getInstance().getRecipeSponsorDao();
				recipeSponsorDao.deleteAll();
				if (resultList != null && !resultList.isEmpty()) {
					result = resultList.size();
					errorInSaving = recipeSponsorDao.saveSponsors(resultList);
				}

				// All well - lets remember this feed timestamp
				if (!errorInSaving && publishDate != null) {
					// Must use the same pattern as isSponsoredFeedUpdatedSinceLastRun, because
					// that method compares the strings exactly.
					String newPublishTimeStamp = DateUtil.geTimeStampForEndecaAsESTString(publishDate.getTime(), "yyyyMMdd.HHmmss");
					mRequest.updateLastRunTimeStamp(newPublishTimeStamp);
				}
			} else {
				// Here publishDate is never null, since a null date makes
				// isSponsoredFeedUpdatedSinceLastRun return true.
				String publsihDateStr = DateUtil.geTimeStampForEndecaAsESTString(publishDate.getTime(), "yyyyMMdd.HHmmss");
				CustomLog.i(TAG, "skipping sponsor feed updates - no update since last refresh: publishDateString=" + publsihDateStr
						+ " lastUpdateAt=" + lastPublishTimeStamp);
			}
		}
		return result;
	}

	/**
	 * Use the publish date from the sponsored feed to determine if sponsored feed parse is needed.
	 * 
	 * @param sponsorsFeedRoot
	 * @return The datetime when the sponsored feed was last published
	 */
	protected Date getFeedPublishDate(JSONObject sponsorsFeedRoot) {
		// The pattern has no zone, so the text is parsed in the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date result = null;

		try {
			String publishDateTimestamp = sponsorsFeedRoot.getString("pubDate");
			if (publishDateTimestamp != null) {
				// The pattern is 21 characters long, so this keeps at most the first 22 characters.
				// parse() stops after the seconds and ignores any trailing text. A value shorter
				// than 22 characters is kept whole.
				publishDateTimestamp = publishDateTimestamp.substring(0, Math.min(publishDateTimestamp.length(), "yyyy-MM-dd'T'HH:mm:ss".length() - 1 + 2));
			}
			try {
				// On a parse failure the result stays null, and the feed is then treated as
				// updated.
				result = dateFormat.parse(publishDateTimestamp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			CustomLog.d(TAG, "isSponsoredFeedUpdatedSinceLastRun: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns true when either value is null or the formatted dates differ. Returns false when
	 * they are equal or formatting throws.
	 */
	private boolean isSponsoredFeedUpdatedSinceLastRun(Date sponsorsPublishDate, String previousPublishTimeStamp) {
		boolean result = true;

		// If there is no previous publish timestamp to compare, or if there is no 'publish date' in the sponsored recipes feed
		// ... we should process the sponsored recipes feed
		if (previousPublishTimeStamp == null || sponsorsPublishDate == null) {
			return result;
		}

		// Compare the current sponsored recipes feed publish date timestamp with the previous run timestamp
		try {
			String publishDateTimestampFormatted = DateUtil.geTimeStampForEndecaAsESTString(sponsorsPublishDate.getTime(), "yyyyMMdd.HHmmss");
			// This tests equality only, so a feed whose date is older than the stored one still
			// counts as updated.
			if (publishDateTimestampFormatted.equals(previousPublishTimeStamp)) {
				// exact same
				result = false;
			} else {
				// Not same - we need to re-parse the feed
			}
		} catch (Exception e) {
			CustomLog.d(TAG, "updateAfterLastRun: " + e.getMessage());
			result = false;
		}

		return result;
	}
}
