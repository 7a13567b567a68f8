/*
 * Turns the "ingredients" array of a recipe JSON object into a list of RSRecipeIngredient, one per
 * array element, in array order. Returns null when the key is absent or JSON null. Otherwise it
 * returns a list that may be short, because the first JSONException stops the loop and keeps
 * whatever was already added.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSRecipeIngredient.
 */
public class RecipeIngredientParser {
    private static final String TAG = RecipeIngredientParser.class.getCanonicalName();

    /**
     * Parses the input dictionary for recipe ingredients.
     *
     * @param dictionary The JSONObject that contains the recipe ingredients.
     */
    public List<RSRecipeIngredient> parse(JSONObject dictionary) {
        List<RSRecipeIngredient> recipeIngredients = null;

        if (!dictionary.isNull("ingredients")) {
            recipeIngredients = new ArrayList<RSRecipeIngredient>();

            try {
                JSONArray recipeIngredientArray = dictionary.getJSONArray("ingredients");
                for (int idx = 0; idx < recipeIngredientArray.length(); idx++) {
                    JSONObject recipeIngredientObject = recipeIngredientArray.getJSONObject(idx);

                    RSRecipeIngredient recipeIngredient = new RSRecipeIngredient();
                    // Sequence is the zero-based array position, not a value read from the JSON,
                    // so the first ingredient gets 0.
                    recipeIngredient.setSequence(idx);
                    // Each of these four reads throws if its key is missing, which abandons this
                    // element and every later one.
                    recipeIngredient.setAmount(recipeIngredientObject.getString("amount"));
                    recipeIngredient.setName(recipeIngredientObject.getString("name"));
                    recipeIngredient.setShoppingData(recipeIngredientObject.getString("shoppingData"));
                    recipeIngredient.setUnit(recipeIngredientObject.getString("unit"));

                    recipeIngredients.add(recipeIngredient);
                }
            } catch (JSONException ignore) {
                CustomLog.e(TAG, "parse: ingredients" + ignore.getMessage());
                ignore.printStackTrace();
            }

        }

        return recipeIngredients;
    }
}
