/*
 * Task that downloads one recipe's JSON through executeRequest, parses it and stores it with its
 * categories. It returns 1 when a recipe was parsed and saved. It returns 0 when the body was null
 * or empty or the parser returned null.
 */
package com.alralor.realsimple.nttc.service.task;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.CategoryDao;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.SecondaryCategoryDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.parser.RecipeParser;
import com.alralor.realsimple.nttc.service.recipe.RecipeRequest;

public class FetchRecipeWithIdTask extends AbstractRecipeTask<Integer> {
    private static final String TAG = FetchRecipeWithIdTask.class.getSimpleName();

    public FetchRecipeWithIdTask(RecipeRequest recipeRequest) {
        super(recipeRequest);
    }

    @Override
    protected Integer run() throws Exception {
        String recipeJson = this.executeRequest();
        if (!TextUtils.isEmpty(recipeJson)) {
            RecipeDao recipeDao = DatabaseHelper.getInstance().getRecipeDao();
            CategoryDao categoryDao = DatabaseHelper.getInstance().getCategoryDao();
            SecondaryCategoryDao secondaryCategoryDao = DatabaseHelper.getInstance().getSecondaryCategoryDao();

            //parse recipe json
            RecipeParser parser = new RecipeParser();
            RSRecipe recipe = parser.parse(recipeJson);
            if (recipe != null) {
                // When a recipe with the same id is already stored,
                // updateRecipeDataFromSavedDeepRecipe is called with the stored and new objects
                // before saveRecipe.
                RSRecipe savedRecipe = recipeDao.queryForRecipeId(recipe.getId());
                if (savedRecipe != null) {
                    recipeDao.updateRecipeDataFromSavedDeepRecipe(savedRecipe, recipe);
                }

                // The main ingredient and each secondary category are created if absent before the
                // recipe itself is saved.
                if (recipe.getMainIngredient() != null) {
                    categoryDao.createIfNotExists(recipe.getMainIngredient());
                }

                if (recipe.getTransientSecondaryCategories() != null) {
                    for (RSSecondaryCategory secondaryCategory : recipe.getTransientSecondaryCategories()) {
                        secondaryCategoryDao.createIfNotExists(secondaryCategory);
                    }
                }

                // The request decides whether the recipe is saved as deep content.
                recipeDao.saveRecipe(recipe, mRequest.isResponseWithDeepContent());
                return 1;
            }
        }
        return 0;
    }
}
