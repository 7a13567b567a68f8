/*
 * Replaces a recipe's stored cooking steps with the transient step list on the recipe. The save
 * deletes the rows in recipe.getSteps(). It then inserts each transient step with an id and
 * sequence taken from its list position, linked to the recipe. A -1 delete result stops the
 * inserts, and each failed insert is logged without stopping the rest.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.List;

public class RecipeStepDao extends BaseDaoImpl<RSRecipeStep, String> {

    private static final String TAG = RecipeStepDao.class.getCanonicalName();

    public RecipeStepDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeStep.class);
    }

    /**
     * Returns the rows removed by ORMLite's delete(Collection), or -1 on any exception.
     */
    public int deleteAllRecipeStepsForRecipe(RSRecipe recipe) {
        int deleteStatus = -1;
        try {
            deleteStatus = delete(recipe.getSteps());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return deleteStatus;
    }

    public void saveStepsForRecipe(RSRecipe recipe) {
        List<RSRecipeStep> stepList = recipe.getTransientSteps();

        // Null or empty input skips the whole save, so the existing steps stay in place.
        if (stepList != null && stepList.size() != 0) {

            int rslt = deleteAllRecipeStepsForRecipe(recipe);
            // The inserts run only after a successful delete, so old and new steps are never
            // stored together under this path.
            if (rslt == -1) {
                // Save Error
                CustomLog.e(TAG, "Save Error. Steps could not be deleted prior to saving new steps for recipeId=" + recipe.getId());
            } else {
                final int recipeStepCount = stepList.size();
                for (int idx = 0; idx < recipeStepCount; idx++) {
                    RSRecipeStep step = stepList.get(idx);
                    try {
                        // Create a composite ID from the recipe ID and the step index
                        String stepId = String.format("%sI%02d", recipe.getId(), idx);

                        // Recipe "R7" at index 12 gives id "R7I12".
                        step.setId(stepId);
                        // The sequence equals the list index, so the steps can be read back in the
                        // order they were given.
                        step.setSequence(idx);

                        step.setRecipe(recipe);

                        // A failed insert is logged and the loop moves to the next step, which can
                        // leave gaps in the stored sequence.
                        create(step);
                    } catch (SQLException ignore) {
                        CustomLog.e(TAG, "saveStep for id=" + recipe.getId() + " " + ignore.getMessage());
                        ignore.printStackTrace();
                    }
                }
            }
        }
    }
}
