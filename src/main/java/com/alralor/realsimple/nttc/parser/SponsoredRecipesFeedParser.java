package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to handle parsing sponsored recipes returned by the Real Simple REST API
 */
public class SponsoredRecipesFeedParser {
    private static final String TAG = SponsoredRecipesFeedParser.class.getCanonicalName();

    private SponsorParser mSponsorParser;

    public SponsoredRecipesFeedParser() {
        mSponsorParser = new SponsorParser();
    }

    /**
     * Parses a feed of sponsored recipes in json format into a list of RSRecipeSponsors.
     * @param jsonString valid json representation of a feed of sponsored recipes.
     * @return a list of RSRecipeSponsor, or null if the feed or its "channel" object cannot be read
     */
    public List<RSRecipeSponsor> parse(String jsonString) {
        List<RSRecipeSponsor> rsRecipeSponsors = null;
        try {
            // Throws when the text is not a JSON object or has no "channel" object, which gives
            // null.
            JSONObject dictionary = new JSONObject(jsonString).getJSONObject("channel");
            if(dictionary != null) {
                rsRecipeSponsors = parse(dictionary);
            }
        } catch(JSONException ignore) {
            CustomLog.d(TAG, "parse: " + ignore.getMessage());
        }
        return rsRecipeSponsors;
    }

    /**
     * Returns an empty list, not null, when the channel has neither sponsor key.
     */
    private List<RSRecipeSponsor> parse(JSONObject dictionary) {
        List<RSRecipeSponsor> rsRecipeSponsors = null;
        try {
            rsRecipeSponsors = new ArrayList<>();

            // Parse the category Sponsor
            RSRecipeSponsor categorySponsor = mSponsorParser.parseCategorySponsor(dictionary, 1);
            if(categorySponsor != null) {
                rsRecipeSponsors.add(categorySponsor);
            }

            // Parse the non category Sponsor
            List<RSRecipeSponsor> nonCategorySponsors = mSponsorParser.parseNonCategorySponsor(dictionary, 2);
            if(nonCategorySponsors != null && !nonCategorySponsors.isEmpty()) {
                for(RSRecipeSponsor sponsor : nonCategorySponsors) {
                    rsRecipeSponsors.add(sponsor);
                }
            }

        } catch (Exception ignore) {
            CustomLog.d(TAG, "parse: " + ignore.getMessage());
            // extremely general catch-all to handle RuntimeExceptions and ClassCastExceptions
            rsRecipeSponsors = null;
        }

        return rsRecipeSponsors;
    }
}
