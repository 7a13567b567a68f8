package com.alralor.realsimple.nttc.parser;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSShallowRecipe;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser to handle parsing shallow recipes returned by the Real Simple REST API
 * The expected format looks like this:
 * <pre>
 * {@code
 * [
 *      {"id": "10000004026", "title": "Beef and Broccoli Stir-Fry", ...},
 *      {"id": "10000004724", "title": "Gingerbread Loaf", ...},
 *      {"id": "10000005415", "title": "One-Pot Pasta with Meat Sauce", ...},
 *      {"id": "10000003964", "title": "Cherry Beer Cobbler Jam", ...},
 *      {"id": "10000004726", "title": "Scrambled Egg Casserole", ...},
 *      ...
 *  ]
 *  }
 */
public class ShallowRecipeParser {
    private static final String TAG = ShallowRecipeParser.class.getCanonicalName();

    /**
     * Parses an array of recipes in json format into a list of recipes.
     * @param jsonString valid json representation of an array of shallow recipes.
     * @return a list of shallow recipes, or null if the string is not a json array or no recipe could be parsed
     */
    public List<RSShallowRecipe> parse(String jsonString, Integer sponsorshipType) {
        List<RSShallowRecipe> recipes = null;
        try {
            // Throws when the text is not a JSON array, for example a JSON object, so such input
            // yields null rather than an empty list.
            JSONArray recipesJsonArray = new JSONArray(jsonString);
            recipes = parse(recipesJsonArray, sponsorshipType);
        } catch(JSONException ignore) {
            CustomLog.w(TAG, "parse: " + ignore.getMessage());
        }
        return recipes;
    }

    /**
     * The workhorse of the class. Handles parsing the dictionary of objects into shallow recipes
     * @param recipesJsonArray the parsing input
     * @return a list of shallow recipes or null if no recipe could be parsed
     */
    public List<RSShallowRecipe> parse(JSONArray recipesJsonArray, Integer sponsorshipType) {
        int recipesCount = recipesJsonArray.length();
        List<RSShallowRecipe> shallowRecipes = new ArrayList<RSShallowRecipe>();
        // Each element is parsed on its own. One that fails is logged and skipped, and the rest
        // are still parsed, so the result can be shorter than the array.
        for(int idx = 0; idx < recipesCount; idx++) {
            try {
                JSONObject recipeObject = recipesJsonArray.getJSONObject(idx);
                RSShallowRecipe shallowRecipe = new RSShallowRecipe();
                // The header must be parsed before the images, because every image id is built
                // from the recipe id that the header sets.
                parseHeader(recipeObject, shallowRecipe);
                parseImages(recipeObject, shallowRecipe);
                CategoryParser categoryParser = new CategoryParser();
                RSCategory mainIngredient = categoryParser.parse(recipeObject);
                shallowRecipe.setMainIngredient(mainIngredient);
                SecondaryCategoryParser secondaryCategoryParser = new SecondaryCategoryParser();
                shallowRecipe.setMainDish(secondaryCategoryParser.parseAsObject(recipeObject));
                shallowRecipes.add(shallowRecipe);
            } catch(JSONException ignore) {
                CustomLog.w(TAG, "shallow recipe parse[" + idx + "]: " + ignore.getMessage());
            } catch(Exception e) {
                CustomLog.w(TAG, "shallow recipe parse[" + idx + "]: " + e.getMessage());
            }
        }
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list. An empty input array also yields null.
        if(shallowRecipes.isEmpty()) {
            shallowRecipes = null;
        }
        return shallowRecipes;
    }

    /**
     * Fills in the header from the provided object representation
     * @param recipeObject the shallow recipe object
     * @param shallowRecipe the shallow recipe to fill in
     */
    private void parseHeader(JSONObject recipeObject, RSShallowRecipe shallowRecipe) {
        try {
            // getString throws when "id" is missing. That is caught at the end of this method and
            // leaves the whole header unset.
            String recipeId = recipeObject.getString("id");
            if(recipeId == null || TextUtils.isEmpty(recipeId)) {
                // without an id the rest of the header is left unset
                return;
            }
            shallowRecipe.setId(recipeId);
            // Each optional field has its own catch, so a missing field leaves only that field
            // unset and the rest are still read.
            try {
                shallowRecipe.setTitle(recipeObject.getString("title"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setTitle: " + ignore.getMessage());
            }
            try {
                shallowRecipe.setHeadline(recipeObject.getString("headline"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setHeadline: " + ignore.getMessage());
            }
            try {
                shallowRecipe.setRecipeUrl(recipeObject.getString("link"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setRecipeUrl: " + ignore.getMessage());
            }
            try {
                shallowRecipe.setCalories(recipeObject.getString("calories"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setCalories: " + ignore.getMessage());
            }
            try {
                String totalTime = recipeObject.getString("totalTime");
                // A total time of "0" or "00" is stored as an empty string. Any other value, such
                // as "000", is kept exactly as given.
                if("0".equals(totalTime) || "00".equals(totalTime)) {
                    totalTime = "";
                }
                shallowRecipe.setTotalTime(totalTime);
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setTotalTime: " + ignore.getMessage());
            }
            try {
                shallowRecipe.setDeleted(recipeObject.getBoolean("isDeleted"));
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setDeleted: " + ignore.getMessage());
            }
            DateParser dateParser = new DateParser();
            String pubDateString;
            try {
                pubDateString = recipeObject.getString("pubDate");
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setPublishedDate: " + ignore.getMessage());
                pubDateString = null;
            }
            // getString returns a JSON null as the text "null", so that text counts as blank just
            // like an empty string.
            if(TextUtils.isEmpty(pubDateString) || "null".equals(pubDateString)) {
                shallowRecipe.setPublishedDate(null);
                CustomLog.d(TAG, "parseHeader/setPublishedDate: blank pubDate recipeId=" + recipeId);
            } else {
                // case where the date ends with a literal Z
                Date pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                // The patterns are tried in order and the first that parses wins. A string
                // matching none of them leaves the date null and is logged as an error.
                if(pubDate == null) {
                    // case where the Z is replaced with timezone
                    pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                }
                if(pubDate == null) {
                    // case where the Z is totally missing
                    pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if(pubDate == null) {
                    CustomLog.e(TAG, "parseHeader/setPublishedDate: pubDate" + pubDateString + " recipeId=" + recipeId);
                }
                shallowRecipe.setPublishedDate(pubDate);
            }

            String modDateString;
            try {
                modDateString = recipeObject.getString("modDate");
            } catch(JSONException ignore) {
                CustomLog.d(TAG, "parseHeader/setModifiedDate: " + ignore.getMessage());
                modDateString = null;
            }
            // This is read after the published date because a blank modDate copies it. If pubDate
            // was also blank or unparseable, both end up null. A non-blank modDate that fails to
            // parse does not fall back and stays null.
            if(TextUtils.isEmpty(modDateString) || "null".equals(modDateString)) {
                // a blank modDate falls back to the published date
                shallowRecipe.setModifiedDate(shallowRecipe.getPublishedDate());
                CustomLog.e(TAG, "parseHeader/setModifiedDate: blank modDate recipeId=" + recipeId);
            } else {
                // case where the date ends with a literal Z
                Date modDate = dateParser.parseDate(modDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                if(modDate == null) {
                    // case where the Z is replaced with timezone
                    modDate = dateParser.parseDate(modDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                }
                if(modDate == null) {
                    // case where the Z is totally missing
                    modDate = dateParser.parseDate(modDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if(modDate == null) {
                    CustomLog.e(TAG, "parseHeader/setModifiedDate: modDate" + modDateString + " recipeId=" + recipeId);
                }
                shallowRecipe.setModifiedDate(modDate);
            }
        } catch(JSONException ignore) {
            CustomLog.e(TAG, "parseHeader: " + ignore.getMessage());
        }
    }

    /**
     * Fills in the image information from the provided object representation
     * @param recipeObject the shallow recipe object
     * @param shallowRecipe the shallow recipe to fill in
     */
    private void parseImages(JSONObject recipeObject, RSShallowRecipe shallowRecipe) {
        // This recipe carries only the id and is the back-reference shared by every image in the
        // list.
        RSRecipe recipe = new RSRecipe();
        recipe.setId(shallowRecipe.getId());
        List<RSRecipeImage> imageList = new ArrayList<RSRecipeImage>();
        // have to manufacture an image index number
        int sequence = 0;

        try {
            String imageUrl = recipeObject.getString("thumbnail");
            // An empty URL adds no image. Only a missing key reaches the catch.
            if(!TextUtils.isEmpty(imageUrl)) {
                RSRecipeImage image = new RSRecipeImage();
                image.setUrl(imageUrl);
                image.setSize(RSImageSize.THUMBNAIL);
                // The image id is the recipe id followed by the size's string form.
                image.setId(shallowRecipe.getId() + RSImageSize.THUMBNAIL);
                // Only the thumbnail advances the counter, so the standard and large images share
                // the next value. With all three present the sequences are 0, 1, 1; without a
                // thumbnail they are 0, 0.
                image.setSequence(sequence++);
                image.setRecipe(recipe);
                imageList.add(image);
            }
        } catch (JSONException ejs) {
            CustomLog.d(TAG, "parseImages: thumbnail: " + ejs.getMessage());
        }
        RSRecipeImage standardImage = null;
        try {
            String imageUrl = recipeObject.getString("standardImage");
            if(!TextUtils.isEmpty(imageUrl)) {
                standardImage = new RSRecipeImage();
                standardImage.setUrl(imageUrl);
                standardImage.setSize(RSImageSize.STANDARD);
                standardImage.setId(shallowRecipe.getId() + RSImageSize.STANDARD);
                standardImage.setSequence(sequence);
                standardImage.setRecipe(recipe);
            }
        } catch (JSONException ejs) {
            CustomLog.d(TAG, "parseImages: standardImage: " + ejs.getMessage());
        }
        RSRecipeImage largeImage = null;
        try {
            String imageUrl = recipeObject.getString("largeImage");
            if(!TextUtils.isEmpty(imageUrl)) {
                largeImage = new RSRecipeImage();
                largeImage.setUrl(imageUrl);
                largeImage.setSize(RSImageSize.LARGE);
                largeImage.setId(shallowRecipe.getId() + RSImageSize.LARGE);
                largeImage.setSequence(sequence);
                largeImage.setRecipe(recipe);
            }
        } catch (JSONException ejs) {
            CustomLog.d(TAG, "parseImages: largeImage: " + ejs.getMessage());
        }
        // Standard and large are added after the thumbnail, so the list is always ordered
        // thumbnail, standard, large, skipping any that are absent.
        if(null != standardImage) {
            imageList.add(standardImage);
        }
        if(null != largeImage) {
            imageList.add(largeImage);
        }
        // The list is set even when no image was found, so it is empty rather than null.
        shallowRecipe.setTransientImages(imageList);
    }
}
