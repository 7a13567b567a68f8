/*
 * Task that asks the recipe DAO for recipes pending update and returns that list, logging its size
 * and the query duration. Any failure in the query is logged and turned into a null result instead
 * of being thrown.
 */
package com.alralor.realsimple.nttc.service.task;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.concurrent.Task;

import java.util.Date;
import java.util.List;

public class DeepRecipesPendingUpdateTask extends Task<List<RSRecipe>> {


    private static final String TAG = DeepRecipesPendingUpdateTask.class.getCanonicalName();

    protected RecipeDao mRecipeDao = null;
    /**
     * The DAO is looked up from the DatabaseHelper singleton once, in the constructor, not per
     * run.
     */
    protected DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();

    public DeepRecipesPendingUpdateTask() {
        super();
        mRecipeDao = mDatabaseHelper.getRecipeDao();
    }

    @Override
    @SuppressWarnings("RefusedBequest")
    protected List<RSRecipe> run() throws Exception {
        List<RSRecipe> pendingUpdateRecipes = null;
        long start = new Date().getTime();
        try {
            pendingUpdateRecipes = mRecipeDao.queryRecipesPendingUpdate();
            // Guards the size call so a null list logs "null" instead of throwing.
            CustomLog.d(TAG, "recipes pending updates: " + ((pendingUpdateRecipes != null) ? pendingUpdateRecipes.size() : "null"));
            CustomLog.d(TAG, "query recipes pending updates: total time = " +
                    (new Date().getTime() - start) +  " milli");
        } catch (Exception e1) {
            CustomLog.e(TAG, "mRecipeDao Exception: " + e1.getMessage());
            try {
                pendingUpdateRecipes = null;
            } catch (Exception e2) {
                CustomLog.e(TAG, "mRecipeDao Exception: " + e2.getMessage());
            }
        }
        return pendingUpdateRecipes;
    }
}
