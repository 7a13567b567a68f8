/*
 * Builds an RSRecipe from a JSON string whose "recipe" object holds both scalar header fields and
 * nested sections. The public parse extracts that object, then the private parse fills the header
 * first and passes the same object to one sub-parser per section (main ingredient, main dish,
 * secondary categories, images, ingredients, nutrition, steps, video), storing each result on the
 * recipe. The image, ingredient, nutrition, step and secondary-category parsers return null for an
 * absent section, and those nulls are stored unchanged.
 */
package com.alralor.realsimple.nttc.parser;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.RSRecipeNutrition;
import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.model.RSRecipeVideo;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSRecipe.
 */
public class RecipeParser {
    private static final String TAG = RecipeParser.class.getCanonicalName();

    /**
     * Takes in a JSON string and parses it into an RSRecipe.
     *
     * @param jsonString String of data that contains an individual recipe.
     */
    public RSRecipe parse(String jsonString) {
        RSRecipe recipe = null;

        // The recipe stays null when the text is not valid JSON or has no "recipe" object; both
        // cases throw JSONException, which is logged as a warning and swallowed.
        try {
            JSONObject dictionary = new JSONObject(jsonString).getJSONObject("recipe");

            if (dictionary != null) {
                recipe = parse(dictionary);
            }
        } catch (JSONException ignore) {
            CustomLog.w(TAG, "parse: " + ignore.getMessage());
        }

        return recipe;
    }

    private RSRecipe parse(JSONObject dictionary) {
        RSRecipe recipe = new RSRecipe();
        // The header goes first because the video step below copies recipe.getId(), which only
        // holds the parsed id once parseHeader has run.
        parseHeader(dictionary, recipe);

        // Pull Main Ingredient Category
        RSCategory category = new CategoryParser().parse(dictionary);
        recipe.setMainIngredient(category);

        // Pull Secondary Categories
        RSSecondaryCategory secondaryCategory = new SecondaryCategoryParser().parseAsObject(dictionary);
        recipe.setMainDish(secondaryCategory);
        List<RSSecondaryCategory> secondaryCategories = new SecondaryCategoryParser().parseAsList(dictionary);
        recipe.setTransientSecondaryCategories(secondaryCategories);

        // Pull Images
        List<RSRecipeImage> images = new RecipeImageParser().parse(dictionary);
        recipe.setTransientImages(images);

        // Pull Ingredients
        List<RSRecipeIngredient> ingredientList = new RecipeIngredientParser().parse(dictionary);
        recipe.setTransientIngredients(ingredientList);

        // Pull Nutrition Data
        List<RSRecipeNutrition> nutritionData = new RecipeNutritionParser().parse(dictionary);
        recipe.setTransientNutritions(nutritionData);

        // Pull Steps
        List<RSRecipeStep> steps = new RecipeStepParser().parse(dictionary);
        recipe.setTransientSteps(steps);

        // Pull Videos
        RSRecipeVideo video = new VideoParser().parse(dictionary);
        // Nothing here stores the video on the recipe; the link goes from the video side, which
        // receives the recipe's id and a back-reference, and a null result from VideoParser skips
        // this.
        if (video != null) {
            video.setId(recipe.getId());
            video.setRecipe(recipe);
        }

        return recipe;
    }

    /**
     * Copies the scalar fields onto the recipe, each in its own try block, so a missing or
     * unreadable key skips only that setter and leaves the rest to be parsed.
     */
    private void parseHeader(JSONObject dictionary, RSRecipe recipe) {
        // Starts empty so the log lines below still print a recipeId when the "id" key is missing.
        String recipeId = "";

        try {
            recipeId = dictionary.getString("id");
            recipe.setId(recipeId);
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setId: " + ignore.getMessage());
        }

        try {
            recipe.setTitle(dictionary.getString("title"));
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setTitle: " + ignore.getMessage());
        }

        try {
            recipe.setHandsOnTime(dictionary.getString("handsOnTime"));
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setHandsOnTime: " + ignore.getMessage());
        }

        try {
            String totalTime = dictionary.getString("totalTime");
            // A zero total time is treated as not set
            if ("0".equals(totalTime) || "00".equals(totalTime)) {
                totalTime = "";
            }
            recipe.setTotalTime(totalTime);
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setTotalTime: " + ignore.getMessage());
        }

        try {
            recipe.setServing(dictionary.getString("servings"));
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setServings: " + ignore.getMessage());
        }

        try {
            recipe.setHtmlLink(dictionary.getString("link"));
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setHtmlLink: " + ignore.getMessage());
        }

        try {
            recipe.setTip(dictionary.getString("quickTip"));
        } catch (JSONException ignore) {
            CustomLog.v(TAG,"parseHeader/setTip: " + ignore.getMessage());
        }

        // One DateParser instance serves both the published and the expiration date.
        DateParser dateParser = new DateParser();
        {
            // Stays null if "pubDate" is missing, so the blank check below then sets a null
            // published date.
            String pubDateString = null;
            try {
                pubDateString = dictionary.getString("pubDate");
            } catch (JSONException ignore) {
                CustomLog.v(TAG,"parseHeader/setPublishedDate: " + ignore.getMessage());
            }
            // Blank input and the literal text "null" both mean no date, and are stored as null
            // without any attempt to parse.
            if (TextUtils.isEmpty(pubDateString) || "null".equals(pubDateString)) {
                recipe.setPublishedDate(null);
                CustomLog.v(TAG,"parseHeader/setPublishedDate: blank pubDate recipeId="+recipeId);
            } else {
                // Three patterns are tried in order, each only if the previous one returned null:
                // milliseconds with a numeric zone offset, milliseconds with a literal Z, then
                // seconds with no fraction or zone. If all three fail, the date is still set, to
                // null, and an error is logged.
                Date pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                if (pubDate == null) {
                    pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                }
                if (pubDate == null) {
                    pubDate = dateParser.parseDate(pubDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if (pubDate == null) {
                    CustomLog.e(TAG, "parseHeader/setPublishedDate: pubDate" + pubDateString + " recipeId="+recipeId);
                }
                recipe.setPublishedDate(pubDate);
            }
        }
        
        {
            // Handled exactly like pubDate: missing, blank or "null" text gives a null expiration
            // date; otherwise the same three patterns are tried in the same order.
            String expDateString = null;
            try {
                expDateString = dictionary.getString("expirationDate");
            } catch (JSONException ignore) {
                CustomLog.v(TAG,"parseHeader/setExpirationDate: " + ignore.getMessage());
            }

            if (TextUtils.isEmpty(expDateString) || "null".equals(expDateString)) {
                recipe.setExpirationDate(null);
                CustomLog.v(TAG,"parseHeader/setExpirationDate: blank expDate recipeId="+recipeId);
            } else {
                Date expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false);
                if (expDate == null) {
                    expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                }
                if (expDate == null) {
                    expDate = dateParser.parseDate(expDateString, "yyyy-MM-dd'T'HH:mm:ss", false);
                }
                if (expDate == null) {
                    CustomLog.e(TAG,"parseHeader/setExpirationDate: expDate = " + expDateString + " recipeId="+recipeId);
                }
                recipe.setExpirationDate(expDate);
            }
        }
    }
}
