/*
 * Stores one RSProfileRecipe row per recipe, keyed by recipe id, holding favorite, shopping-list
 * and rating state, each with its own timestamp. The local add and mark-deleted methods stamp the
 * current time, and getOutOfSync* returns rows whose timestamp is at or after a last-fetch date.
 * Remote community resources are merged in through addCommunityResourceAsProfileRecipe and
 * updateRecipeRatings. Every method logs or prints SQL failures and returns null, -1 or nothing
 * instead of throwing.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.community.model.CommunityResource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ProfileRecipeDao extends BaseDaoImpl<RSProfileRecipe, String> {

    private static final String TAG = ProfileRecipeDao.class.getCanonicalName();

    protected DatabaseHelper mDatabaseHelper = null;

    public ProfileRecipeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSProfileRecipe.class);
        mDatabaseHelper = DatabaseHelper.getInstance();
    }

    /**
     * Returns null instead of throwing when the insert or lookup fails.
     */
    @Override
    public RSProfileRecipe createIfNotExists(RSProfileRecipe favoriteRecipeData) {

        RSProfileRecipe favRecipe = null;
        try {
            favRecipe = super.createIfNotExists(favoriteRecipeData);
        } catch (SQLException ignore) {
            CustomLog.e(TAG, "FavoriteRecipeDao: createIfNotExists for id = " +
                            favoriteRecipeData.getProfileRecipeId() + " " + ignore.getMessage()
            );
            ignore.printStackTrace();
        }
        return favRecipe;
    }

    /**
     * Swallows SQLException and returns null, so getProfileRecipe treats a read error the same as
     * a missing row.
     */
    @Override
    public RSProfileRecipe queryForId(String id) {

        RSProfileRecipe favoriteRecipeData = null;
        try {
            favoriteRecipeData = super.queryForId(id);

        } catch (SQLException ignore) {
            CustomLog.e(TAG, "ProfileRecipeDao: queryForId id = " + id + " " + ignore.getMessage());
            ignore.printStackTrace();
        }

        return favoriteRecipeData;
    }

    /**
     * Loads the existing row so other state is kept, for example an earlier favorite survives a
     * later rating. If there is no row, it builds a new one keyed by the recipe id but does not
     * save it; the caller must persist it.
     */
    protected RSProfileRecipe getProfileRecipe(RSRecipe recipe) {
        RSProfileRecipe favoriteRecipeData = queryForId(recipe.getId());
        if ( favoriteRecipeData == null ) {
            favoriteRecipeData = new RSProfileRecipe();
            favoriteRecipeData.setProfileRecipeId(recipe.getId());
            favoriteRecipeData.setRecipe(recipe);
        }

        return favoriteRecipeData;
    }

    /**
     * Sets the flag and stamps the current time, so the row falls inside the next
     * getOutOfSyncFavoritedRecipes window.
     */
    public void addRecipeToFavoriteList(RSRecipe recipe) {
        RSProfileRecipe favoriteRecipeData = getProfileRecipe(recipe);
        favoriteRecipeData.setFavorited(true);
        favoriteRecipeData.setFavoritedAt(new Date());

        try {
            createOrUpdate(favoriteRecipeData);
        } catch (SQLException ignore) {
            CustomLog.w(TAG,  "unable to favorite recipeId=" + recipe.getId() +
                    "; Reason: " + ignore.getMessage());
            ignore.printStackTrace();
        }
    }

    public void addRecipeToShoppingList(RSRecipe recipe) {
        RSProfileRecipe favoriteRecipeData = getProfileRecipe(recipe);
        favoriteRecipeData.setInShoppingList(true);
        favoriteRecipeData.setInShoppingListAt(new Date());

        try {
            createOrUpdate(favoriteRecipeData);
        } catch (SQLException ignore) {
            CustomLog.w(TAG, "unable to add to shopping list recipeId=" + recipe.getId() +
                    "; Reason: " + ignore.getMessage());
            ignore.printStackTrace();
        }
    }

    /**
     * The rating value is stored as given, with no range check here.
     */
    public void addRecipeRating(RSRecipe recipe, int ratingValue) {
        RSProfileRecipe favoriteRecipeData = getProfileRecipe(recipe);
        favoriteRecipeData.setRating(ratingValue);
        favoriteRecipeData.setRatedAt( new Date() );

        try {
            createOrUpdate(favoriteRecipeData);
        } catch (SQLException ignore) {
            CustomLog.w(TAG, "unable to add rating to recipeId=" + recipe.getId() +
                    "; Reason: " + ignore.getMessage());
            ignore.printStackTrace();
        }
    }

    /**
     * The contentId prefix picks the kind of state, and the prefix is stripped before use as the
     * key: "SL--123" marks recipe "123" as in the shopping list, "RATE--123" rates it, and a plain
     * "123" favorites it. Timestamps come from the resource's updatedAt, not the current time.
     * Each resource must have a non-null contentId, because the prefix checks sit outside any try.
     */
    public void addCommunityResourceAsProfileRecipe(List<CommunityResource> resources) {
        for (CommunityResource res : resources) {
            String contentId = res.getContentId();
            RSRecipe recipe = new RSRecipe();
            // An existing row is reused, so its favorite and rating fields stay as they were.
            if (contentId.startsWith("SL--")) {
                contentId = contentId.substring("SL--".length());
                recipe.setId(contentId);
                RSProfileRecipe inShoppingListRecipe = queryForId(contentId);
                if ( inShoppingListRecipe == null ) {
                    inShoppingListRecipe = new RSProfileRecipe();
                }
                inShoppingListRecipe.setInShoppingList(true);
                inShoppingListRecipe.setInShoppingListAt(res.getUpdatedAt());
                inShoppingListRecipe.setRecipe(recipe);
                inShoppingListRecipe.setProfileRecipeId(contentId);

                try {
                    createOrUpdate(inShoppingListRecipe);
                } catch (SQLException ignore) {
                    CustomLog.e(TAG, "addCommunityResourceAsProfileRecipe(): In Shopping List Recipe: " + ignore.getMessage() );
                    ignore.printStackTrace();
                }

            } else if (contentId.startsWith("RATE--")) {
                // Strips "RATE--" so the rating lands on the same row as that recipe's favorite
                // and shopping-list state.
                contentId = contentId.substring("RATE--".length());
                recipe.setId(contentId);
                RSProfileRecipe ratedRecipe = queryForId(contentId);
                if ( ratedRecipe == null ) {
                    ratedRecipe = new RSProfileRecipe();
                }

                ratedRecipe.setRatedAt(res.getUpdatedAt());
                ratedRecipe.setRecipe(recipe);
                // The imported rating is always 5, whatever value the resource carries.
                ratedRecipe.setRating(5);
                ratedRecipe.setProfileRecipeId(contentId);

                try {
                    createOrUpdate(ratedRecipe);
                } catch (SQLException ignore) {
                    CustomLog.e(TAG, "addCommunityResourceAsProfileRecipe(): Rated Recipe: " + ignore.getMessage() );
                    ignore.printStackTrace();
                }

            } else {
                // An id without a recognised prefix is used unchanged as a favorite.
                RSProfileRecipe favoriteRecipe = queryForId(contentId);
                if ( favoriteRecipe == null ) {
                    favoriteRecipe = new RSProfileRecipe();
                }
                    recipe.setId(contentId);
                    favoriteRecipe.setFavorited(true);
                    favoriteRecipe.setFavoritedAt(res.getUpdatedAt());
                    favoriteRecipe.setRecipe(recipe);
                    favoriteRecipe.setProfileRecipeId(contentId);

                try {
                    createOrUpdate(favoriteRecipe);
                } catch (SQLException ignore) {
                    CustomLog.e(TAG, "addCommunityResourceAsProfileRecipe(): Favorited Recipe: " + ignore.getMessage() );
                    ignore.printStackTrace();
                }

            }
        }

    }

    /**
     * Only updates rows that already exist for each content id and never creates one. The try
     * wraps the whole loop, so the first SQL failure skips every remaining resource.
     */
    public void updateRecipeRatings(List<CommunityResource> resources) {
        try {
            for ( CommunityResource resource : resources) {
                String recipeId = resource.getContentId();
                UpdateBuilder<RSProfileRecipe, String> updateBuilder = updateBuilder();
                updateBuilder.updateColumnValue("ratingValue", resource.getRatings().getScore());
                updateBuilder.updateColumnValue("ratedAt", resource.getRatings().getLastUpdatedAt());
                // The filter matches the recipeId column against the raw content id, with no
                // prefix stripping.
                updateBuilder.where().eq("recipeId", recipeId);
                updateBuilder.update();
            }
        } catch (SQLException ignore) {
            CustomLog.e(TAG, "updateRecipeRatings(): "+ignore.getMessage());
            ignore.printStackTrace();
        }

    }


    /**
     * Returns a list of favorited recipes that have been edited
     * locally but not synced yet
     * @param favoritesLastFetchedAt
     * @return
     */
    public List<RSProfileRecipe> getOutOfSyncFavoritedRecipes(Date favoritesLastFetchedAt) {
        List<RSProfileRecipe> recipes = null;
        try {
            QueryBuilder<RSProfileRecipe, String> queryBuilder = queryBuilder();
            // ge is inclusive, so a row stamped exactly at the last fetch time still counts as out
            // of sync. A SQL failure returns null, not an empty list.
            queryBuilder.where().ge("favoritedAt", favoritesLastFetchedAt);
            PreparedQuery<RSProfileRecipe> query = queryBuilder.prepare();
            recipes = query(query);

        } catch (SQLException ignore) {
            CustomLog.e(TAG, "getOutOfSyncRecipes: " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return recipes;
    }

    /**
     * Same inclusive window as the favorites query, applied to inShoppingListAt.
     */
    public List<RSProfileRecipe> getOutOfSyncShoppingListRecipes(Date shoppingListLastFetchedAt) {
        List<RSProfileRecipe> recipes = null;
        try {
            QueryBuilder<RSProfileRecipe, String> queryBuilder = queryBuilder();
            queryBuilder.where().ge("inShoppingListAt", shoppingListLastFetchedAt);
            PreparedQuery<RSProfileRecipe> query = queryBuilder.prepare();
            recipes = query(query);

        } catch (SQLException ignore) {
            CustomLog.e(TAG, "getOutOfSyncRecipes: " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return recipes;
    }

    /**
     * Same inclusive window, applied to ratedAt.
     */
    public List<RSProfileRecipe> getOutOfSyncRatings(Date ratingsLastFetchedAt) {
        List<RSProfileRecipe> recipes = null;
        try {
            QueryBuilder<RSProfileRecipe, String> queryBuilder = queryBuilder();
            queryBuilder.where().ge("ratedAt", ratingsLastFetchedAt);
            PreparedQuery<RSProfileRecipe> query = queryBuilder.prepare();
            recipes = query(query);

        } catch (SQLException ignore) {
            CustomLog.e(TAG, "getOutOfSyncRecipes: " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return recipes;
    }

    /**
     * Clears the flag but keeps the row, and stamps favoritedAt with the current time so the
     * removal shows up in the out-of-sync favorites query. Failures are only printed.
     */
    public void markDeletedFromFavoriteList(RSRecipe recipe) {
        try {
            UpdateBuilder<RSProfileRecipe, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("favoritedFlag", false);
            updateBuilder.updateColumnValue("favoritedAt", new Date());
            updateBuilder.where().eq("recipeId", recipe.getId());
            updateBuilder.update();
        } catch (SQLException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Shopping-list counterpart of markDeletedFromFavoriteList, stamping inShoppingListAt so the
     * removal is picked up by the shopping-list out-of-sync query.
     */
    public void markDeletedFromShoppingList(RSRecipe recipe) {
        try {
            UpdateBuilder<RSProfileRecipe, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("inShoppingListFlag", false);
            updateBuilder.updateColumnValue("inShoppingListAt", new Date());
            updateBuilder.where().eq("recipeId", recipe.getId());
            updateBuilder.update();
        } catch (SQLException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Returns the number of rows removed, or -1 if any exception occurs.
     */
    public int deleteAll() {
        int delCount = -1;

        try {
            // A delete builder with no where clause removes every profile row.
            DeleteBuilder<RSProfileRecipe, String> deleteCounter = super.deleteBuilder();
            delCount = deleteCounter.delete();
        } catch (Exception ignore) {
            CustomLog.e("deleteAll RSProfileRecipe", ignore.getMessage());
            ignore.printStackTrace();
        }
        return delCount;
    }
}
