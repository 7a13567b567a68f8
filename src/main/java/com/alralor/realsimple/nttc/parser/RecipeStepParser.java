package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an RSRecipeStep.
 */
public class RecipeStepParser {
    private static final String TAG = RecipeStepParser.class.getCanonicalName();

    /**
     * Parses the input dictionary for recipe steps.
     *
     * @param dictionary The JSONObject that contains the recipe steps.
     */
    public List<RSRecipeStep> parse(JSONObject dictionary) {
        List<RSRecipeStep> recipeSteps = null;

        // Null when "directionsData" is absent or JSON null; an empty array gives an empty list.
        if (!dictionary.isNull("directionsData")) {
            recipeSteps = new ArrayList<RSRecipeStep>();

            // A missing "index" or "direction" ends the loop; steps before it are kept.
            try {
                JSONArray recipeStepArray = dictionary.getJSONArray("directionsData");
                for (int idx = 0; idx < recipeStepArray.length(); idx++) {
                    JSONObject recipeStepObject = recipeStepArray.getJSONObject(idx);

                    RSRecipeStep recipeStep = new RSRecipeStep();
                    // Sequence comes from each entry's "index" field, not its array position, so
                    // list order and sequence can differ.
                    recipeStep.setSequence(recipeStepObject.getInt("index"));
                    recipeStep.setStep(recipeStepObject.getString("direction"));

                    recipeSteps.add(recipeStep);
                }
            } catch (JSONException ignore) {
                CustomLog.e(TAG, "parse: directionsData" + ignore.getMessage());
                ignore.printStackTrace();
            }

        }

        return recipeSteps;
    }
}
