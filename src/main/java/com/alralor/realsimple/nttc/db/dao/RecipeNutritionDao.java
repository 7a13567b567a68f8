/*
 * Replaces a recipe's stored nutrition rows with the transient nutrition list carried on the
 * recipe. The save first deletes the rows in recipe.getNutritionData(). It then inserts each
 * transient entry with a positional id and sequence, linked to the recipe. A delete result of -1
 * marks failure, and in that case nothing is inserted.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeNutrition;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.List;

public class RecipeNutritionDao extends BaseDaoImpl<RSRecipeNutrition, String> {

    private static final String TAG = RecipeNutritionDao.class.getCanonicalName();

    public RecipeNutritionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeNutrition.class);
    }

    /**
     * Returns the number of rows that ORMLite's delete(Collection) removed, or -1 if any exception
     * is thrown.
     */
    public int deleteAllRecipeNutritionDataForRecipe(RSRecipe recipe) {
        int deleteStatus = -1;
        try {
            deleteStatus = delete(recipe.getNutritionData());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return deleteStatus;
    }

    public void saveNutritionDataForRecipe(RSRecipe recipe) {
        List<RSRecipeNutrition> nutritionList = recipe.getTransientNutritions();

        // A null or empty transient list leaves the stored rows as they are, so a recipe that
        // arrives without nutrition data keeps its old data.
        if (nutritionList != null && nutritionList.size() != 0) {

            int rslt = deleteAllRecipeNutritionDataForRecipe(recipe);
            if (rslt == -1) {
                // Save Error
                CustomLog.e(TAG, "Save Error. Nutrition data could not be deleted prior to saving new nutrition data for recipeId=" + recipe.getId());
            } else {
                final int recipeNutritionsCount = nutritionList.size();
                for (int idx = 0; idx < recipeNutritionsCount; idx++) {
                    RSRecipeNutrition nutrition = nutritionList.get(idx);

                    try {
                        // Create a composite ID
                        String nutritionId = String.format("%sI%02d", recipe.getId(), idx);

                        // The id is the recipe id, "I", then the index padded to two digits:
                        // recipe "R7" at index 3 gives "R7I03", and index 100 gives "R7I100".
                        nutrition.setId(nutritionId);
                        nutrition.setSequence(idx);

                        nutrition.setRecipe(recipe);

                        // Each insert stands alone, so a failed row is logged and the loop goes
                        // on; this can leave only some entries stored.
                        create(nutrition);
                    } catch (SQLException ignore) {
                        CustomLog.e(TAG, "saveNutrition for id=" + recipe.getId() + " " + ignore.getMessage());
                        ignore.printStackTrace();
                    }
                }
            }
        }
    }
}
