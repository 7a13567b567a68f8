/*
 * Writes a sponsor's recipe list into the recipe tables inside one transaction and counts the
 * recipes that were saved. RecipeSponsorDao.saveSponsors calls saveSponsoredRecipes before it
 * writes each sponsor row, and compares the returned count with the sponsor's list size. For each
 * entry the method makes sure the main-ingredient category and main-dish secondary category exist.
 * It then loads or creates the base RSRecipe and copies the sponsor data into it through
 * RecipeDao. Finally it saves the recipe, its image links and the sponsored-recipe row. The
 * collaborating DAOs are fetched lazily from DatabaseHelper, and mRecipesCount is shared between
 * the method and its Callable.
 */
package com.alralor.realsimple.nttc.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSaveStatus;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SponsoredRecipeDao extends BaseDaoImpl<RSSponsoredRecipe, String> {

    public static final String TAG = SponsoredRecipeDao.class.getSimpleName();

    private RecipeImageDao mRecipeImageDao;
    private RecipeSecondaryCategoryDao mRecipeSecondaryCategoryDao;
    private SecondaryCategoryDao mSecondaryCategoryDao;
    private CategoryDao mCategoryDao;
    private RecipeDao mRecipeDao;
    /**
     * The Callable increments this counter and the method reads it afterwards, so it has to be an
     * instance field rather than a local.
     */
    private int mRecipesCount = 0;
    private long mLatestRecipeModTime = 0;

    private DatabaseHelper mDatabaseHelper;

    public SponsoredRecipeDao(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, RSSponsoredRecipe.class);
        mDatabaseHelper = DatabaseHelper.getInstance();
    }

    /**
     * Each collaborator is fetched once; this must run before the transaction body uses any of
     * them.
     */
    private void initDao() {
        if (mRecipeImageDao == null) {
            mRecipeImageDao = mDatabaseHelper.getRecipeImageDao();
        }
        if (mRecipeSecondaryCategoryDao == null) {
            mRecipeSecondaryCategoryDao = mDatabaseHelper.getRecipeSecondaryCategoryDao();
        }
        if (mSecondaryCategoryDao == null) {
            mSecondaryCategoryDao = mDatabaseHelper.getSecondaryCategoryDao();
        }
        if (mCategoryDao == null) {
            mCategoryDao = mDatabaseHelper.getCategoryDao();
        }
        if (mRecipeDao == null) {
            mRecipeDao = mDatabaseHelper.getRecipeDao();
        }
    }

    /**
     * Removes sponsored-recipe rows for every sponsor, not just one.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<RSSponsoredRecipe, String> deleteBuilder = deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the status holding the number of recipes saved/updated associated with the provided recipe sponsor,
     * or null if the transaction failed
     */
    public RecipeSaveStatus saveSponsoredRecipes(final RSRecipeSponsor recipeSponsor) {

        // Stays null when the transaction throws, and the caller reads null as failure.
        RecipeSaveStatus recipeSaveStatus = null;

        initDao();

        mRecipesCount = 0;

        final List<RSSponsoredRecipe> sponsoredRecipes = recipeSponsor.getTransientRecipes();

        // An empty or null list clears this sponsor's stored recipes here, outside any
        // transaction; a non-empty list skips this step (rows is 0) and deletes inside the
        // transaction instead.
        int rows = (sponsoredRecipes == null || sponsoredRecipes.isEmpty()) ? deleteAllRecipesForSponsor(recipeSponsor) : 0;
        if(rows == -1){
            CustomLog.w(TAG, "Save Error. Sponsored recipes could not be deleted prior to saving new recipes for sponsorId=" + recipeSponsor.getId());
        }

        if (sponsoredRecipes != null && !sponsoredRecipes.isEmpty()) {

            // callInTransaction commits when the Callable returns and rolls back when it throws;
            // because the SQLExceptions inside are caught per recipe, one bad recipe does not undo
            // the others.
            TransactionManager transactionMgr = new TransactionManager(connectionSource);

            try {
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() {

                        // Resetting here makes the count cover only saves done in this
                        // transaction.
                        mRecipesCount = 0;

                        if (deleteAllRecipesForSponsor(recipeSponsor) == -1) {
                            CustomLog.w(TAG, "Save Error. Sponsored recipes could not be deleted prior to saving new recipes for sponsorId=" + recipeSponsor.getId());
                        }

                        for (RSSponsoredRecipe sponsoredRecipe : sponsoredRecipes) {

                            // Skipped entries are not counted, so a list with a null or id-less
                            // entry returns a count below its size and saveSponsors reports
                            // failure.
                            if (sponsoredRecipe == null || TextUtils.isEmpty(sponsoredRecipe.getId())) {
                                // continue to next iteration if the sponsoredRecipe is null or its ID is not valid
                                continue;
                            }

                            // The back-reference is set before saving so the row's recipeSponsor
                            // column matches the filter used by deleteAllRecipesForSponsor.
                            sponsoredRecipe.setRecipeSponsor(recipeSponsor);

                            try {
                                // Create main ingredient and main dish if they don't exist already

                                mCategoryDao.createIfNotExists(sponsoredRecipe.getMainIngredient());
                                // createIfNotExists leaves an existing category row unchanged, so
                                // several recipes can share one category.
                                mSecondaryCategoryDao.createIfNotExists(sponsoredRecipe.getMainDish());

                                // Get base recipe
                                RSRecipe deepRecipe = mRecipeDao.queryForId(sponsoredRecipe.getId());
                                // A recipe not yet stored starts empty and is filled in by the
                                // next call.
                                if (deepRecipe == null) {
                                    deepRecipe = new RSRecipe();
                                }

                                sponsoredRecipe.setRecipe(deepRecipe);

                                // Update the recipe with the newer data from sponsored recipe
                                mRecipeDao.updateRecipeDataFromSponsoredRecipe(sponsoredRecipe, deepRecipe);

                                // Failures in this inner block skip the count for this recipe
                                // only; the outer catch covers category creation and the recipe
                                // lookup.
                                try {
                                    // Save the recipe, its image associations and the sponsored recipe
                                    Dao.CreateOrUpdateStatus status = mRecipeDao.createOrUpdate(deepRecipe);

                                    // The image links are saved after the recipe row exists.
                                    mRecipeImageDao.saveRecipeImagesAssociation(deepRecipe);

                                    createOrUpdate(sponsoredRecipe);

                                    CustomLog.v(TAG, "saveSponsorRecipes: Recipe from sponsor recipe " + (status.isCreated() ? "created" : "updated"));

                                    // A recipe counts only after the recipe, its images and the
                                    // sponsored row have all been saved.
                                    mRecipesCount++;
                                } catch (SQLException ignore) {
                                    CustomLog.e(TAG, "updateRecipeDataFromSponsorRecipe: " + ignore.getMessage());
                                    ignore.printStackTrace();
                                }
                            } catch (SQLException ignore) {
                                CustomLog.e(TAG, "saveSponsorRecipes: Error: " + ignore.getMessage());
                                ignore.printStackTrace();
                            }
                        } // end for recipe
                        return null;
                    }
                };

                transactionMgr.callInTransaction(callable);

            } catch (SQLException e) {
                e.printStackTrace();
                // Any exception escaping the transaction returns null, not a partial count.
                return recipeSaveStatus;
            } catch (Exception e) {
                e.printStackTrace();
                return recipeSaveStatus;
            }
        }

        // Also reached for an empty list, giving a count of 0.
        recipeSaveStatus = new RecipeSaveStatus();
        recipeSaveStatus.setRecipeCount(mRecipesCount);

        return recipeSaveStatus;
    }

    /**
     * Delete all the sponsored recipes associated with the recipe sponsor
     */
    private int deleteAllRecipesForSponsor(RSRecipeSponsor recipeSponsor) {
        // Returns the number of rows deleted, or -1 if building or running the delete throws.
        int deleteStatus = -1;

        try {
            DeleteBuilder<RSSponsoredRecipe, String> deleteBuilder = deleteBuilder();

            // Matches rows on the sponsor's id in the recipeSponsor column.
            deleteBuilder.where().eq("recipeSponsor", recipeSponsor.getId());

            deleteStatus = deleteBuilder.delete();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return deleteStatus;
    }


}
