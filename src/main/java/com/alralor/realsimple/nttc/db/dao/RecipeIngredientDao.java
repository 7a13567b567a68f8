/*
 * Persists a recipe's ingredients by clearing its stored ingredient collection and rewriting the
 * transient list with ids built from the recipe id and position. saveIngredient can also update
 * the in-pantry flag on a single stored ingredient.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.List;

public class RecipeIngredientDao extends BaseDaoImpl<RSRecipeIngredient, String> {

    private static final String TAG = RecipeIngredientDao.class.getCanonicalName();

    public RecipeIngredientDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeIngredient.class);
    }

    /**
     * Deletes the recipe's current ingredient collection and returns the count, or -1 on any
     * exception, such as a null collection.
     */
    public int deleteAllRecipeIngredientsForRecipe(RSRecipe recipe) {
        int result;

        try {
            result = delete(recipe.getIngredients());
        } catch (Exception ignore) {
            ignore.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Deletion runs before the rewrite so that stored ingredients beyond the new count do not
     * linger. If deletion fails, the save still proceeds; rows with matching ids are overwritten,
     * but extra old rows remain.
     */
    public void saveIngredientsForRecipe(RSRecipe recipe) {
        List<RSRecipeIngredient> recipeIngredients = recipe.getTransientIngredients();
        // An empty or null transient list returns early and leaves the stored ingredients
        // untouched, so it cannot be used to clear them.
        if (recipeIngredients == null || recipeIngredients.size() == 0) {
            return;
        }

        if (deleteAllRecipeIngredientsForRecipe(recipe) == -1) {
            CustomLog.e(TAG, "Save Error. ingredients could not be deleted prior to " +
                    "saving new ingredients for recipeId=" + recipe.getId());
        }
        int recipeIngredientCount = recipeIngredients.size();
        for (int i = 0; i < recipeIngredientCount; i++) {
            RSRecipeIngredient transientRecipeIngredient = recipeIngredients.get(i);
            try {
                // The index is zero-padded to at least two digits: recipe "r42" at index 3 gives
                // "r42I03", and index 120 gives "r42I120".
                String ingredientId = String.format("%sI%02d", recipe.getId(), i);
                transientRecipeIngredient.setId(ingredientId);
                transientRecipeIngredient.setSequence(i);
                transientRecipeIngredient.setRecipe(recipe);

                createOrUpdate(transientRecipeIngredient);

            } catch (SQLException ignore) {
                CustomLog.e(TAG, "ingredientDao.create for id=" + recipe.getId() + " " + ignore.getMessage());
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Returns null on a SQLException as well as for an unknown id.
     */
    @Override
    public RSRecipeIngredient queryForId(String id) {
        RSRecipeIngredient recipeIngredient = null;
        try {
            recipeIngredient = super.queryForId(id);
        } catch (SQLException ignore) {
            CustomLog.e(TAG, "ProfileRecipeDao: queryForId id = " + id + " " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return recipeIngredient;

    }

    /**
     * Copies only the in-pantry flag onto the stored row. If no row has that id, nothing is
     * written.
     */
    public void saveIngredient(RSRecipeIngredient ingredient) {
        RSRecipeIngredient foundIngredient = queryForId(ingredient.getId());

        if (foundIngredient != null) {
            foundIngredient.setInPantry(ingredient.isInPantry());
            try {
                update(foundIngredient);
            } catch (SQLException ignore) {
                CustomLog.w(TAG,  "unable to save ingredient pantry status for ingredient=" + foundIngredient.getId() +
                        "; Reason: " + ignore.getMessage());
                ignore.printStackTrace();
            }
        }
    }
}
