/*
 * Turns the sponsor part of a feed object into RSRecipeSponsor models. parseCategorySponsor reads
 * the single object under "sponsor-category", and parseNonCategorySponsor reads "sponsor", which
 * may be one object or an array of them. Both fill each sponsor through parseHeader, mark whether
 * it belongs to a category, and hand its "items" array and the caller's sponsorshipType to the
 * shared SponsoredRecipeParser. SponsoredRecipesFeedParser calls the category method with type 1
 * and the non-category method with type 2, so the type on each recipe records which kind of
 * sponsor listed it.
 */
package com.alralor.realsimple.nttc.parser;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to handle parsing sponsors returned by the Real Simple REST API
 * The expected format looks like this:
 * <pre>
 * {@code
 * "sponsor-category": {}
 * "sponsor": []
 * }
 */
public class SponsorParser {
    private static final String TAG = SponsorParser.class.getCanonicalName();

    /**
     * Created once in the constructor and reused by both public methods for every items array.
     */
    private SponsoredRecipeParser mSponsoredRecipeParser;

    public SponsorParser() {
        mSponsoredRecipeParser = new SponsoredRecipeParser();
    }

    /**
     * Returns null when "sponsor-category" is absent or JSON null. Otherwise it returns a sponsor
     * filled as far as parsing got, because a JSONException such as a missing "items" array is
     * logged and the partly filled object is still returned.
     */
    public RSRecipeSponsor parseCategorySponsor(JSONObject dictionary, Integer sponsorshipType) {
        RSRecipeSponsor categorySponsor = null;
        if (!dictionary.isNull("sponsor-category")) {
            categorySponsor = new RSRecipeSponsor();
            try {
                JSONObject categorySponsorJsonObject = dictionary.getJSONObject("sponsor-category");
                parseHeader(categorySponsor, categorySponsorJsonObject);
                categorySponsor.setIncludedInCategory(true);

                // Recipes are set last, so a missing or non-array "items" leaves the header and
                // category flag set but no recipes. An items array whose entries all fail yields
                // null recipes, not an empty list.
                JSONArray recipeArray = categorySponsorJsonObject.getJSONArray("items");
                List<RSSponsoredRecipe> sponsoredRecipes = mSponsoredRecipeParser.parse(recipeArray, sponsorshipType);
                categorySponsor.setTransientRecipes(sponsoredRecipes);
            } catch (JSONException ignore) {
                CustomLog.d(TAG, "parseCategorySponsor: " + ignore.getMessage());
                ignore.printStackTrace();
            }
        }
        return categorySponsor;
    }

    /**
     * Returns null only when "sponsor" is absent or JSON null. Any other value gives a list, which
     * stays empty when the value is neither an object nor an array.
     */
    public List<RSRecipeSponsor> parseNonCategorySponsor(JSONObject dictionary, Integer sponsorshipType) {
        List<RSRecipeSponsor> nonCategorySponsors = null;
        if (!dictionary.isNull("sponsor")) {
            nonCategorySponsors = new ArrayList<>();
            try {
                Object nonCategorySponsorObject = dictionary.get("sponsor");
                if (nonCategorySponsorObject instanceof JSONObject) {
                    JSONObject nonCategorySponsorJsonObject = (JSONObject) nonCategorySponsorObject;
                    RSRecipeSponsor sponsor = new RSRecipeSponsor();
                    parseHeader(sponsor, nonCategorySponsorJsonObject);
                    sponsor.setIncludedInCategory(false);
                    JSONArray recipeArray = nonCategorySponsorJsonObject.getJSONArray("items");
                    List<RSSponsoredRecipe> sponsoredRecipes = mSponsoredRecipeParser.parse(recipeArray, sponsorshipType);
                    sponsor.setTransientRecipes(sponsoredRecipes);
                    nonCategorySponsors.add(sponsor);
                } else if (nonCategorySponsorObject instanceof JSONArray) {
                    JSONArray nonCategorySponsorJsonArray = (JSONArray) nonCategorySponsorObject;
                    for (int idx = 0; idx < nonCategorySponsorJsonArray.length(); idx++) {
                        JSONObject sponsorObject = nonCategorySponsorJsonArray.getJSONObject(idx);
                        RSRecipeSponsor sponsor = new RSRecipeSponsor();
                        parseHeader(sponsor, sponsorObject);
                        sponsor.setIncludedInCategory(false);
                        JSONArray recipeArray = sponsorObject.getJSONArray("items");
                        List<RSSponsoredRecipe> sponsoredRecipes = mSponsoredRecipeParser.parse(recipeArray, sponsorshipType);
                        sponsor.setTransientRecipes(sponsoredRecipes);
                        nonCategorySponsors.add(sponsor);
                    }
                }
            } catch (JSONException ignore) {
                CustomLog.d(TAG, "parseNonCategorySponsor: " + ignore.getMessage());
                ignore.printStackTrace();
            }
        }
        return nonCategorySponsors;
    }

    /**
     * Each field is read in its own try, so one missing key leaves only that field unset. A
     * missing name is logged as an error and the other fields as warnings.
     */
    private void parseHeader(RSRecipeSponsor categorySponsor, JSONObject categorySponsorJsonObject) {
        try {
            categorySponsor.setName(categorySponsorJsonObject.getString("sponsorName"));
        }catch (JSONException e) {
            CustomLog.e(TAG, "parseHeader: error parsing sponsor name", e);
            e.printStackTrace();
        }
        try {
            categorySponsor.setBrand(categorySponsorJsonObject.getString("sponsorBrand"));
        }catch (JSONException e) {
            CustomLog.w(TAG, "parseHeader: error parsing sponsor brand", e);
            e.printStackTrace();
        }
        try {
            categorySponsor.setUrl(categorySponsorJsonObject.getString("sponsorUrl"));
        }catch (JSONException e) {
            CustomLog.w(TAG, "parseHeader: error parsing sponsor url", e);
            e.printStackTrace();
        }
        try {
            categorySponsor.setLogoUrl(categorySponsorJsonObject.getString("sponsorLogoUrl"));
        }catch (JSONException e) {
            CustomLog.w(TAG, "parseHeader: error parsing sponsor logo url", e);
            e.printStackTrace();
        }
        DateParser dateParser = new DateParser();
        String expDateString;
        try {
            expDateString = categorySponsorJsonObject.getString("expirationDate");
        }catch (JSONException ignore) {
            CustomLog.d(TAG, "parseHeader/setExpirationDate: " + ignore.getMessage());
            expDateString = null;
        }
        // A missing key, an empty string or the text "null" all clear the expiration date instead
        // of being parsed.
        if(TextUtils.isEmpty(expDateString) || "null".equals(expDateString)) {
            categorySponsor.setExpirationDate(null);
            CustomLog.d(TAG, "parseHeader/setExpirationDate: blank expDate");
        }else {
            // Only the pattern with milliseconds and a numeric zone offset is tried, so text in
            // any other shape is logged and leaves the date null.
            Date expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", true);
            if(expDate == null) {
                CustomLog.e(TAG, "parseHeader/setExpirationDate: expiryDate" + expDateString);
            }
            categorySponsor.setExpirationDate(expDate);
        }
    }
}
