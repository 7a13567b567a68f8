/*
 * Turns the "nutritionData" array of a recipe JSON object into RSRecipeNutrition entries holding
 * amount, name and unit as strings. The result is null when the key is absent or JSON null;
 * otherwise it keeps array order and has no sequence number of its own.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSRecipeNutrition;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSRecipeNutrition.
 */
public class RecipeNutritionParser {
    private static final String TAG = RecipeNutritionParser.class.getCanonicalName();

    /**
     * Parses the input dictionary for recipe nutrition data.
     *
     * @param dictionary The JSONObject that contains the recipe nutrition data.
     */
    public List<RSRecipeNutrition> parse(JSONObject dictionary) {
        List<RSRecipeNutrition> recipeNutritionData = null;

        if (!dictionary.isNull("nutritionData")) {
            recipeNutritionData = new ArrayList<RSRecipeNutrition>();

            try {
                JSONArray recipeNutritionArray = dictionary.getJSONArray("nutritionData");
                for (int idx = 0; idx < recipeNutritionArray.length(); idx++) {
                    JSONObject recipeNutritionObject = recipeNutritionArray.getJSONObject(idx);

                    RSRecipeNutrition recipeNutrition = new RSRecipeNutrition();
                    // A missing amount, name or unit throws here, and the catch below returns the
                    // entries built before this element, so three good entries followed by a
                    // broken one yield a list of three.
                    recipeNutrition.setAmount(recipeNutritionObject.getString("amount"));
                    recipeNutrition.setName(recipeNutritionObject.getString("name"));
                    recipeNutrition.setUnit(recipeNutritionObject.getString("unit"));

                    recipeNutritionData.add(recipeNutrition);
                }
            } catch (JSONException ignore) {
                CustomLog.e(TAG, "parse: nutritionData" + ignore.getMessage());
                ignore.printStackTrace();
            }
        }

        return recipeNutritionData;
    }
}
