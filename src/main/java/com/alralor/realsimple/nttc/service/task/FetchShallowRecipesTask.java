/*
 * Task that downloads a batch of shallow recipes, saves them in bulk and adjusts the request's run
 * timestamps from the save result. It returns the number of recipes parsed, not the number saved,
 * and returns 0 when the body or the parsed list is empty.
 */
package com.alralor.realsimple.nttc.service.task;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSShallowRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSaveStatus;
import com.alralor.realsimple.nttc.parser.ShallowRecipeParser;
import com.alralor.realsimple.nttc.service.recipe.RecipeRequest;

import java.util.List;

public class FetchShallowRecipesTask extends AbstractRecipeTask<Integer> {

    public FetchShallowRecipesTask(RecipeRequest request) {
        super(request);
    }

    @Override
    protected Integer run() throws Exception {
        String recipesJson = this.executeRequest();
        int totalProcessedRecipeCount = 0;
        if (!TextUtils.isEmpty(recipesJson)) {
            // totalProcessedRecipeCount is still 0 when it is handed to the parser here.
            List<RSShallowRecipe> shallowRecipes = new ShallowRecipeParser().parse(recipesJson, totalProcessedRecipeCount);
            if (shallowRecipes != null && !shallowRecipes.isEmpty()) {
                totalProcessedRecipeCount = shallowRecipes.size();
                RecipeDao recipeDao = DatabaseHelper.getInstance().getRecipeDao();
                RecipeSaveStatus saveStatus = recipeDao.saveShallowRecipes(shallowRecipes);

                if (saveStatus != null) {
                    // A mismatch between saved and parsed counts moves this run's start to the
                    // latest modification time from the save. For example, with 50 parsed and 48
                    // saved, updateThisRunStartAt receives saveStatus.getLatestModTime().
                    if (saveStatus.getRecipeCount() != totalProcessedRecipeCount && totalProcessedRecipeCount > 0) {
                        this.mRequest.updateThisRunStartAt(saveStatus.getLatestModTime());
                    }

                    //update last run timestamp
                    if (totalProcessedRecipeCount > 0) {
                        this.mRequest.updateLastRunTimeStamp();
                    }
                }
            }
        }
        return totalProcessedRecipeCount;
    }
}
