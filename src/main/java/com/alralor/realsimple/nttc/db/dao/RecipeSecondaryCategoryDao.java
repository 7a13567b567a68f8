/*
 * Keeps the join rows that tie a recipe to its secondary categories in list order. The save
 * deletes the join rows in recipe.getSecondaryCategories(). It then builds one new join row per
 * category in the transient list, with a positional id and sequence. The category rows themselves
 * are only referenced here, never created.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeSecondaryCategory;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.List;

public class RecipeSecondaryCategoryDao extends BaseDaoImpl<RSRecipeSecondaryCategory, String> {

    private static final String TAG = RecipeSecondaryCategoryDao.class.getCanonicalName();

    public RecipeSecondaryCategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeSecondaryCategory.class);
    }

    /**
     * Returns the count removed by ORMLite's delete(Collection), or -1 on any exception; the
     * caller treats -1 as a reason to insert nothing.
     */
    public int deleteAllSecondaryCategoriesForRecipe(RSRecipe recipe) {
        int deleteStatus = -1;
        try {
            deleteStatus = delete(recipe.getSecondaryCategories());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return deleteStatus;
    }

    public void saveSecondaryCategoriesForRecipe(RSRecipe recipe) {
        List<RSSecondaryCategory> secondaryCategoryList = recipe.getTransientSecondaryCategories();

        // A null or empty list skips both the delete and the inserts, so the stored links stay
        // unchanged.
        if (secondaryCategoryList != null && secondaryCategoryList.size() != 0) {

            int rslt = deleteAllSecondaryCategoriesForRecipe(recipe);
            if (rslt == -1) {
                CustomLog.e(TAG, "Save Error. Subcategories could not be deleted prior to saving new subcategories for recipeId=" + recipe.getId());
            } else {
                final int recipeSecondaryCategoryCount = secondaryCategoryList.size();
                for (int idx = 0; idx < recipeSecondaryCategoryCount; idx++) {
                    // The transient list holds categories rather than join rows, so a fresh join
                    // entity is built for each index.
                    RSRecipeSecondaryCategory recipeSecondaryCategory = new RSRecipeSecondaryCategory();
                    try {
                        // Recipe "R7" at index 0 gives id "R7I00", and the same index is stored as
                        // the sequence to keep the order.
                        recipeSecondaryCategory.setId(String.format("%sI%02d", recipe.getId(), idx));
                        recipeSecondaryCategory.setSequence(idx);

                        recipeSecondaryCategory.setRecipe(recipe);
                        recipeSecondaryCategory.setSecondaryCategory(secondaryCategoryList.get(idx));

                        // A failed insert is logged and skipped, and the remaining categories are
                        // still attempted.
                        create(recipeSecondaryCategory);
                    } catch (SQLException ignore) {
                        CustomLog.e(TAG, "saveSubCategories for id=" + recipe.getId() + " " + ignore.getMessage());
                        ignore.printStackTrace();
                    }
                }
            }
        }
    }
}
