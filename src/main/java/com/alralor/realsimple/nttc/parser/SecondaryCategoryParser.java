/*
 * Reads two category shapes from a recipe JSON object: parseAsList turns the "recipeCategories"
 * array into RSSecondaryCategory entries, and parseAsObject reads the single "mainDish" object.
 * The field recipeInfoForLogging is set only by parseAsList and appended to error logs by both
 * methods. As a result, parseAsObject logs recipe details only when parseAsList has already run on
 * the same instance.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSSecondaryCategory.
 */
public class SecondaryCategoryParser {
    private static final String TAG = SecondaryCategoryParser.class.getSimpleName();
    /**
     * Holds the tab-separated id, title and link of the last recipe that parseAsList could read
     * them from; empty until then.
     */
    private String recipeInfoForLogging = "";

    /**
     * Parses the input dictionary for Recipe category data.
     *
     * @param dictionary The JSONObject that contains the Recipe category data.
     */
    public List<RSSecondaryCategory> parseAsList(JSONObject dictionary) {
        List<RSSecondaryCategory> recipeSecondaryCategories = null;

        if (!dictionary.isNull("recipeCategories")) {
            
            try {
                // If any of the three keys is missing, the exception fires before the assignment,
                // so the field keeps its earlier value rather than a partial one.
                recipeInfoForLogging = "\t" + dictionary.getString("id") 
                        + "\t" + dictionary.getString("title")
                        + "\t" + dictionary.getString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            recipeSecondaryCategories = new ArrayList<RSSecondaryCategory>();
            
            try {
                JSONArray secondaryCategoriesJsonArray = dictionary.getJSONArray("recipeCategories");
                for (int idx = 0; idx < secondaryCategoriesJsonArray.length(); idx++) {
                    // JSON null elements are skipped, so the list can be shorter than the array
                    // and positions do not line up.
                    if (!secondaryCategoriesJsonArray.isNull(idx)) {
                        JSONObject secondaryCategoryObject = secondaryCategoriesJsonArray.getJSONObject(idx);
                        // The "null" placeholder id and label are always overwritten before the
                        // entry is added, because a failing read exits the loop first.
                        RSSecondaryCategory secondaryCategory = new RSSecondaryCategory("null", "null");
                        secondaryCategory.setId(secondaryCategoryObject.getString("categoryId"));
                        secondaryCategory.setLabel(secondaryCategoryObject.getString("categoryName"));
                        recipeSecondaryCategories.add(secondaryCategory);
                    }
                }
            } catch (JSONException ignore) {
                CustomLog.e(TAG, "category mainDish parseAsList: recipeCategories" + ignore.getMessage() 
                        + " for " + recipeInfoForLogging);
                ignore.printStackTrace();
            }
        }

        return recipeSecondaryCategories;
    }

    /**
     * Parses the input dictionary for Recipe main dish category data.
     *
     * @param dictionary The JSONObject that contains the Recipe secondary
     *                   category data.
     */
    public RSSecondaryCategory parseAsObject(JSONObject dictionary) {
        RSSecondaryCategory secondaryCategory = null;

        if (!dictionary.isNull("mainDish")) {
            // Created before the reads, so a malformed "mainDish" (not an object, or lacking
            // categoryId or categoryName) still returns this object, with "null" placeholders in
            // whatever fields were not reached.
            secondaryCategory = new RSSecondaryCategory("null", "null");
            
            try {
                JSONObject secondaryCategoryJsonObject = dictionary.getJSONObject("mainDish");
                secondaryCategory.setId(secondaryCategoryJsonObject.getString("categoryId"));
                secondaryCategory.setLabel(secondaryCategoryJsonObject.getString("categoryName"));
                
                
            } catch (JSONException ignore) {
                CustomLog.e(TAG, "category mainDIsh parseAsObject: " + ignore.getMessage()
                        + " for " + recipeInfoForLogging);
                ignore.printStackTrace();
            }        
        }

        return secondaryCategory;
    }
}
