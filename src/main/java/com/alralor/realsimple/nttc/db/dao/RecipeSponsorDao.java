/*
 * Saves sponsor records and finds the sponsor to show for a category. saveSponsors numbers the
 * sponsors from 1 in list order. For each sponsor it saves the sponsored recipes through
 * SponsoredRecipeDao before inserting the sponsor row, and reports whether any sponsor's recipes
 * fell short. The lookups drop expired sponsors in the query itself. getCategorySponsor adds brand
 * and per-recipe expiry checks for category type 1. mSponsoredRecipeDao is set only by initDao,
 * and saveSponsors calls initDao itself.
 */
package com.alralor.realsimple.nttc.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSaveStatus;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecipeSponsorDao extends BaseDaoImpl<RSRecipeSponsor, String> {

    private static final String TAG = RecipeSponsorDao.class.getSimpleName();
    /**
     * Stays null until initDao runs.
     */
    private SponsoredRecipeDao mSponsoredRecipeDao;
    private DatabaseHelper mDatabaseHelper;

    public RecipeSponsorDao(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, RSRecipeSponsor.class);
        // The helper singleton is captured once here and later supplies the sponsored-recipe DAO.
        mDatabaseHelper = DatabaseHelper.getInstance();
    }

    /**
     * Does the lookup only on the first call; later calls leave the field as it is.
     */
    public void initDao() {
        if (mSponsoredRecipeDao == null) {
            mSponsoredRecipeDao = mDatabaseHelper.getSponsoredRecipeDao();
        }
    }
    /**
     * Save a list of <tt>RSRecipeSponsor</tt>. Using the <tt>List<RSSponsoredRecipe</tt> contained in each instance of
     * <tt>RSRecipeSponsor</tt>, create or update the recipes associated with the sponsor(s)
     *
     * @return <tt>true</tt> if any <tt>RSRecipeSponsor</tt> with recipes did not get all its <tt>RSSponsoredRecipe</tt> instances saved
     */
    public boolean saveSponsors(List<RSRecipeSponsor> recipeSponsors) {
        boolean sponsoredRecipesSaveFailed = false;
        initDao();
        try {

            RSRecipeSponsor recipeSponsor;
            // Ids come from list position: the first sponsor gets 1 and the second gets 2.
            Integer sponsorId = 1;

            for (Iterator<RSRecipeSponsor> iter = recipeSponsors.iterator(); iter.hasNext(); ) {

                recipeSponsor = iter.next();
                //set id
                recipeSponsor.setId(sponsorId);

                //save sponsored recipes
                RecipeSaveStatus recipeSaveStatus = mSponsoredRecipeDao.saveSponsoredRecipes(recipeSponsor);

                //save sponsor
                RSRecipeSponsor recipeSponsor1 = createIfNotExists(recipeSponsor);

                // Failure is flagged only when the sponsor has recipes and the saved count
                // differs, so 5 transient with 4 saved sets true, and 0 transient never does;
                // createIfNotExists returns the row already stored when the id exists, otherwise
                // the object passed in.
                if ((recipeSaveStatus.getRecipeCount() != recipeSponsor1.getTransientRecipes().size()) && (recipeSponsor1.getTransientRecipes().size()>0)) {
                    sponsoredRecipesSaveFailed = true;
                }

                sponsorId++;
            }
        } catch (SQLException ignore) {
            // A SQLException stops the loop, so later sponsors are not saved and the result is
            // true.
            sponsoredRecipesSaveFailed = true;
            CustomLog.e(TAG, "saveSponsors: Error: " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return sponsoredRecipesSaveFailed;
    }

    /**
     * Removes every sponsor row whatever its expiration; errors are only printed.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<RSRecipeSponsor, String> deleteBuilder = deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose column equals value and whose expirationDate is null or not
     * before now, or null if none matches or an error occurs.
     */
    public RSRecipeSponsor queryForFirst(String colName, Object value) {
        RSRecipeSponsor recipeSponsor = null;
        try {
            Date nowDate = new Date();

            // The value is bound through a SelectArg after the query is prepared, so it is passed
            // as a parameter rather than built into the SQL.
            SelectArg selectArg = new SelectArg();
            QueryBuilder<RSRecipeSponsor, String> qb = super.queryBuilder();
            Where<RSRecipeSponsor, String> where = qb.where();
            where.and(where.eq(colName, selectArg), where.or(where.isNull("expirationDate"), where.ge("expirationDate", nowDate)));
            PreparedQuery<RSRecipeSponsor> preparedQuery = qb.prepare();

            selectArg.setValue(value);

            recipeSponsor = super.queryForFirst(preparedQuery);
        } catch (Exception ignore) {
            CustomLog.e(TAG, "queryForFirst: Error: " + ignore.getMessage());
            ignore.printStackTrace();
        }
        return recipeSponsor;
    }

    /**
     * Get the active sponsor for the category type
     */
    public RSRecipeSponsor getCategorySponsor(int iCategoryType) {
        Date nowDate = new Date();
        RSRecipeSponsor recipeSponsor = null;

        // Only type 1 runs the extra checks; any other value returns the first unexpired sponsor
        // with includedInCategory false, with no brand or recipe checks.
        if (iCategoryType == 1) {
            RSRecipeSponsor sponsor = queryForFirst("includedInCategory", true);

            if (sponsor == null) {
                recipeSponsor = null;
            } else {
                //check expiry
                Date expTime = sponsor.getExpirationDate();
                // A sponsor whose expiration is strictly before now is rejected, matching the
                // query's ge filter; a null date never expires.
                if (expTime!=null && expTime.getTime() < nowDate.getTime()) {
                    recipeSponsor = null;
                } else if (TextUtils.isEmpty(sponsor.getBrand()) || TextUtils.isEmpty(sponsor.getBrand())) {
                    //Check Brand
                    recipeSponsor = null;
                } else if (sponsor.getRecipes() == null || (sponsor.getRecipes() != null && sponsor.getRecipes().isEmpty())) {
                    // A sponsor with no recipes is not returned for category type 1.
                    recipeSponsor = null;
                } else {

                    //check all recipes
                    int activeRecipes = 0;
                    // Counts recipes with no expiration or one strictly after now: with three
                    // recipes, two expired and one undated, the count is 1 and the sponsor is
                    // returned.
                    for(Iterator<RSSponsoredRecipe> iterator = sponsor.getRecipes().iterator(); iterator.hasNext(); ) {
                        RSSponsoredRecipe rs = iterator.next();
                        Date rsExpTime = rs.getExpirationDate();
                        if (rsExpTime==null || (rsExpTime.getTime() > nowDate.getTime())) {
                            activeRecipes++;
                        }
                    }

                    // With zero active recipes the result stays null.
                    if (activeRecipes > 0) {
                        recipeSponsor = sponsor;
                    }
                }
            }
        } else {
            recipeSponsor = queryForFirst("includedInCategory", false);
        }
        
        return recipeSponsor;
    }



}
