package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.os.Bundle;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;

/**
 * Loads the recipe whose id is under RecipeSelectionCriteria.RECIPE_ID_KEY in args. Null args, a
 * missing id or an unknown id give a null recipe. Reading the recipe through the DAO also stamps
 * its lastVisitedAt.
 */
public class RecipeLoader extends ResultKeepingLoader<RSRecipe> {

    protected String mRecipeId;

    public RecipeLoader(Context ctx, Bundle args) {
        super(ctx);
        mRecipeId = (args != null) ? args.getString(RecipeSelectionCriteria.RECIPE_ID_KEY) : null;
    }

    /**
     * Any exception is printed and null is returned.
     */
    @Override
    public RSRecipe loadInBackground() {
        if (mRecipeId == null) {
            return null;
        }
        RSRecipe recipe = null;
        RealSimpleNttcApplication application = (RealSimpleNttcApplication) getContext();
        RecipeDao recipeDao = application.getDatabaseHelper().getRecipeDao();
        try {
            recipe = recipeDao.queryForRecipeId(mRecipeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipe;
    }
}
