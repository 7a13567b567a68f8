/*
 * Converts a sponsor's "items" array into RSSponsoredRecipe models for SponsorParser. For each
 * object, parse runs parseHeader for the id, text fields and dates, then parseImages for the
 * thumbnail, then the category parsers for main ingredient and main dish, and finally stamps the
 * sponsorshipType passed in. parseHeader must run before parseImages because the thumbnail id is
 * built from the recipe id set there. Failures inside the helpers are logged and swallowed, so an
 * entry is dropped only when a JSONException reaches parse, such as an element that is not a JSON
 * object.
 */
package com.alralor.realsimple.nttc.parser;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to handle parsing the sponsored recipes listed in a sponsor's "items" array
 * returned by the Real Simple REST API
 */
public class SponsoredRecipeParser {
    private static final String TAG = SponsoredRecipeParser.class.getCanonicalName();

    /**
     * Returns null, not an empty list, when the array is empty or no element survives, so a
     * sponsor with nothing usable gets null recipes.
     */
    public List<RSSponsoredRecipe> parse(JSONArray recipesJsonArray, Integer sponsorshipType) {
        int recipesCount = recipesJsonArray.length();
        List<RSSponsoredRecipe> sponsoredRecipes = new ArrayList<>();
        for(int idx = 0; idx < recipesCount; idx++) {
            try {
                JSONObject recipeObject = recipesJsonArray.getJSONObject(idx);
                RSSponsoredRecipe sponsoredRecipe = new RSSponsoredRecipe();
                parseHeader(recipeObject, sponsoredRecipe);
                parseImages(recipeObject, sponsoredRecipe);
                CategoryParser categoryParser = new CategoryParser();
                RSCategory mainIngredient = categoryParser.parse(recipeObject);
                sponsoredRecipe.setMainIngredient(mainIngredient);
                SecondaryCategoryParser secondaryCategoryParser = new SecondaryCategoryParser();
                sponsoredRecipe.setMainDish(secondaryCategoryParser.parseAsObject(recipeObject));
                // Every recipe in one call gets the same type, taken from the caller rather than
                // from the recipe's own JSON.
                sponsoredRecipe.setSponsorshipType(sponsorshipType);
                sponsoredRecipes.add(sponsoredRecipe);
            } catch(JSONException ignore) {
                CustomLog.w(TAG, "parse[" + idx + "]: " + ignore.getMessage());
            }
        }
        if(sponsoredRecipes.isEmpty()) {
            sponsoredRecipes = null;
        }
        return sponsoredRecipes;
    }

    /**
     * A missing "id" key throws to the outer catch, and an empty id returns early. Either way the
     * rest of the header stays unset, yet parse still keeps the recipe.
     */
    private void parseHeader(JSONObject recipeObject, RSSponsoredRecipe sponsoredRecipe) {
        try {
            String recipeId = recipeObject.getString("id");
            if(recipeId == null || TextUtils.isEmpty(recipeId)) {
                // without an id the rest of the header is left unset
                return;
            }
            sponsoredRecipe.setId(recipeId);
            try {
                sponsoredRecipe.setTitle(recipeObject.getString("title"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setTitle: " + ignore.getMessage());
            }
            try {
                sponsoredRecipe.setRecipeJsonUrl(recipeObject.getString("link"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setRecipeUrl: " + ignore.getMessage());
            }
            try {
                String totalTime = recipeObject.getString("totalTime");
                // A zero time written as "0" or "00" is stored as an empty string. Other spellings
                // such as "000" pass through unchanged.
                if("0".equals(totalTime) || "00".equals(totalTime)) {
                    totalTime = "";
                }
                sponsoredRecipe.setTotalTime(totalTime);
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setTotalTime: " + ignore.getMessage());
            }
            DateParser dateParser = new DateParser();
            String pubDateString;
            try {
                pubDateString = recipeObject.getString("pubDate");
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setPublishedDate: " + ignore.getMessage());
                pubDateString = null;
            }
            if(TextUtils.isEmpty(pubDateString) || "null".equals(pubDateString)) {
                sponsoredRecipe.setPublishedDate(null);
                CustomLog.d(TAG, "parseHeader/setPublishedDate: blank pubDate recipeId=" + recipeId);
            } else {
                // The pattern with milliseconds and a numeric zone offset is tried first, then a
                // seconds-only form with no zone. If both fail, the text is logged and the date is
                // stored as null.
                Date pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                if(pubDate == null) {
                    pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if(pubDate == null) {
                    CustomLog.e(TAG, "parseHeader/setPublishedDate: pubDate" + pubDateString + " recipeId=" + recipeId);
                }
                sponsoredRecipe.setPublishedDate(pubDate);
            }

            String expDateString;
            try {
                expDateString = recipeObject.getString("expirationDate");
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setExpirationDate: " + ignore.getMessage());
                expDateString = null;
            }
            if(TextUtils.isEmpty(expDateString) || "null".equals(expDateString)) {
                sponsoredRecipe.setExpirationDate(null);
                CustomLog.d(TAG, "parseHeader/setExpirationDate: blank expDate recipeId=" + recipeId);
            } else {
                // Expiration uses the same two patterns and the same fallback order as the
                // published date.
                Date expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                if(expDate == null) {
                    expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if(expDate == null) {
                    CustomLog.e(TAG, "parseHeader/setExpirationDate: expDate = " + expDateString + " recipeId=" + recipeId);
                }
                sponsoredRecipe.setExpirationDate(expDate);
            }

            try {
                // A missing or non-numeric "sponsorOrder" leaves the sort order unset while the
                // rest of the header is kept.
                sponsoredRecipe.setSponsoredRecipeSortOrder(recipeObject.getInt("sponsorOrder"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setTitle: " + ignore.getMessage());
            }
        } catch(JSONException ignore) {
            CustomLog.e(TAG, "parseHeader: " + ignore.getMessage());
        }
    }

    /**
     * Unlike the header, the thumbnail URL is not checked for emptiness, so an empty "thumbnail"
     * still creates an image, and only a failed read leaves the thumb image unset. The image id
     * joins the recipe id with the size, so it depends on parseHeader having set the id first.
     */
    private void parseImages(JSONObject recipeObject, RSSponsoredRecipe sponsoredRecipe) {
        try {
            RSRecipeImage image = new RSRecipeImage();
            image.setUrl(recipeObject.getString("thumbnail"));
            image.setSize(RSImageSize.THUMBNAIL);
            image.setId(sponsoredRecipe.getId() + RSImageSize.THUMBNAIL);
            sponsoredRecipe.setThumbImage(image);
        } catch (JSONException ejs) {
            CustomLog.d(TAG, "parseImages: thumbnail: " + ejs.getMessage());
        }
    }
}
