package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSRecipeImage.
 */
public class RecipeImageParser {
    private static final String TAG = RecipeImageParser.class.getCanonicalName();

    /**
     * Parses the input dictionary for recipe images.
     *
     * @param dictionary The JSONObject that contains the recipe images.
     */
    public List<RSRecipeImage> parse(JSONObject dictionary) {
        List<RSRecipeImage> imageList = null;

        // Null when "imageData" is absent or JSON null; an empty array gives an empty list.
        if (!dictionary.isNull("imageData")) {
            imageList = new ArrayList<RSRecipeImage>();

            // A JSONException on any element ends the loop, so images already parsed are kept and
            // later ones are dropped.
            try {
                JSONArray recipeImageArray = dictionary.getJSONArray("imageData");
                for (int idx = 0; idx < recipeImageArray.length(); idx++) {
                    JSONObject recipeImageObject = recipeImageArray.getJSONObject(idx);

                    RSRecipeImage recipeImage = new RSRecipeImage();
                    recipeImage.setUrl(recipeImageObject.getString("url"));
                    recipeImage.setCredit(recipeImageObject.getString("credit"));
                    // valueOf throws IllegalArgumentException for a size name with no matching
                    // constant; it is caught below and ends the loop like a JSONException.
                    recipeImage.setSize(RSImageSize.valueOf(recipeImageObject.getString("size").toUpperCase(Locale.ROOT)));

                    imageList.add(recipeImage);
                }
            } catch (JSONException ignore) {
                CustomLog.d(TAG, "parse: imageData" + ignore.getMessage());
                ignore.printStackTrace();
            } catch (IllegalArgumentException ignore) {
                CustomLog.d(TAG, "parse: imageData" + ignore.getMessage());
                ignore.printStackTrace();
            }
        }

        return imageList;
    }
}
