/*
 * Persists recipes and serves them to list screens. It merges shallow, sponsored and deep recipe
 * data into RSRecipe rows inside ORMLite transactions, and builds raw SQLite queries that return
 * cursors sharing one aliased column set. Helper DAOs for images, ingredients, steps, categories,
 * nutrition, sponsors and profile data come lazily from the DatabaseHelper singleton through
 * initDao. Shallow and sponsored merges flag a recipe as update-pending; queryRecipesPendingUpdate
 * returns such rows, and a deep saveRecipe clears the flag while writing the child rows. Deletion
 * removes child rows before the recipe row.
 */
package com.alralor.realsimple.nttc.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.model.RSShallowRecipe;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeSaveStatus;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ORMLite DAO keyed by the recipe's String id, so the inherited queryForId, createOrUpdate,
 * refresh and delete all work on RSRecipe rows by that id.
 */
public class RecipeDao extends BaseDaoImpl<RSRecipe, String>
{

    private static final String TAG = RecipeDao.class.getSimpleName();
    private boolean ENABLE_TEST_UPDATE = true;
    private boolean ENABLE_TEST_DELETE = true;
    /**
     * The helper DAOs start null and are filled on demand by initDao; a method that uses one must
     * call initDao first or it throws NullPointerException.
     */
    private RecipeSecondaryCategoryDao mRecipeSecondaryCategoryDao;
    private SecondaryCategoryDao mSecondaryCategoryDao;
    private CategoryDao mCategoryDao;
    private RecipeImageDao mRecipeImageDao;
    private RecipeIngredientDao mRecipeIngredientDao;
    private RecipeNutritionDao mRecipeNutritionDao;
    private RecipeSponsorDao mRecipeSponsorDao;
    private RecipeStepDao mRecipeStepDao;
    private ProfileRecipeDao mProfileRecipeDao;
    /**
     * Obtained from the DatabaseHelper singleton; it supplies both the helper DAOs and the raw
     * SQLiteDatabase used by the cursor queries.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Number of recipes written by the latest saveShallowRecipes call; it is reset to zero at the
     * start of each call and reported through RecipeSaveStatus.
     */
    private int mRecipesCount = 0;
    /**
     * Highest modified time, in epoch milliseconds, seen by saveShallowRecipes; it is never reset,
     * so it only grows over the life of this DAO instance.
     */
    private long mLatestRecipeModTime = 0;

    /**
     * Builds the FROM/JOIN clause plus the base WHERE filter; an "all" filter turns the
     * corresponding category join into a LEFT join.
     */
    private static String getWhereSqlJoin( String mainIngredientId, String mainDishType )
    {
        String categoryJoinType;
        // Example: mainIngredientId "all" gives LEFT JOIN RSCategory, so recipes whose
        // mainIngredient has no category row still appear; any other value gives INNER JOIN, which
        // drops such recipes. A null argument throws NullPointerException.
        if ( mainIngredientId.equals( "all" ) )
        {
            categoryJoinType = "LEFT";
        }
        else
        {
            categoryJoinType = "INNER";
        }
        // The second %s comes from mainDishType in the same way. The WHERE part keeps rows that
        // are not flagged deleted and whose expirationDate is null or still after SQLite's
        // datetime('now'); cursorForRecipeSelection appends its own AND terms to this string.
        return String.format( " FROM        RSRecipe A" +
                        "        %s JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                        "       %s JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                        "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                        "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                        "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                        "       LEFT JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor",
                categoryJoinType, mainDishType.equals( "all" ) ? "LEFT" : "INNER" ) +
                " WHERE        ( A.isDeleted = 0 and" +
                "          ( A.expirationDate is null or" +
                "            datetime(A.expirationDate) > datetime('now')" +
                "          )" +
                "       )";
    }

    /**
     * Only caches the helper here; the other DAOs are looked up later, in initDao.
     */
    public RecipeDao( final ConnectionSource connectionSource )
            throws SQLException
    {
        super( connectionSource, RSRecipe.class );

        mDatabaseHelper = DatabaseHelper.getInstance();
    }

    /**
     * Fetches each helper DAO only while its field is still null, so after the first call, calling
     * this at the top of every public method costs only a few null checks.
     */
    private void initDao()
    {
        if ( mRecipeImageDao == null )
        {
            mRecipeImageDao = mDatabaseHelper.getRecipeImageDao();
        }
        if ( mRecipeIngredientDao == null )
        {
            mRecipeIngredientDao = mDatabaseHelper.getRecipeIngredientDao();
        }
        if ( mRecipeNutritionDao == null )
        {
            mRecipeNutritionDao = mDatabaseHelper.getRecipeNutritionDao();
        }
        if ( mRecipeStepDao == null )
        {
            mRecipeStepDao = mDatabaseHelper.getRecipeStepDao();
        }
        if ( mRecipeSecondaryCategoryDao == null )
        {
            mRecipeSecondaryCategoryDao = mDatabaseHelper.getRecipeSecondaryCategoryDao();
        }
        if ( mSecondaryCategoryDao == null )
        {
            mSecondaryCategoryDao = mDatabaseHelper.getSecondaryCategoryDao();
        }
        if ( mCategoryDao == null )
        {
            mCategoryDao = mDatabaseHelper.getCategoryDao();
        }
        if ( mRecipeSponsorDao == null )
        {
            mRecipeSponsorDao = mDatabaseHelper.getRecipeSponsorDao();
        }
        if ( mProfileRecipeDao == null )
        {
            mProfileRecipeDao = mDatabaseHelper.getProfileRecipeDao();
        }
    }

    /**
     * Query for all recipes that were saved in the database but not yet updated with slow fetch
     */
    public List<RSRecipe> queryRecipesPendingUpdate()
    {
        initDao();

        CustomLog.d( TAG, "queryRecipesPendingUpdate()" );

        // Expired sponsorships are reset before reading, so the returned recipes do not carry
        // sponsorship values for a sponsor that has already expired.
        clearExpiredSponsorship();

        List<RSRecipe> recipesPendingUpdate = null;
        try
        {
            QueryBuilder<RSRecipe, String> recipeQueryBuilder = queryBuilder();
            QueryBuilder<RSProfileRecipe, String> profileRecipeBuilder = mProfileRecipeDao.queryBuilder();
            // A left join keeps recipes that have no RSProfileRecipe row; the raw ORDER BY below
            // sorts over the columns of the joined query.
            recipeQueryBuilder.leftJoin( profileRecipeBuilder );

            Where<RSRecipe, String> where = recipeQueryBuilder.where();
            where.eq( "isUpdatePending", true );
            recipeQueryBuilder.orderByRaw( "inShoppingListAt desc, favoritedAt desc, recipeId desc, pubDate desc" );
            // At most 126 recipes per call, taken in the order above; the rest stay pending for a
            // later call.
            recipeQueryBuilder.limit( 126L );
            PreparedQuery<RSRecipe> preparedQuery = recipeQueryBuilder.prepare();
            recipesPendingUpdate = query( preparedQuery );
        }
        catch ( Exception ignore )
        {
            // Any failure is logged and null is returned, so callers must handle null as well as
            // an empty list.
            CustomLog.e( TAG, "queryShallowRecipesPendingUpdate: Error: " + ignore.getMessage() );
            ignore.printStackTrace();
        }
        return recipesPendingUpdate;
    }


    /**
     * Writes a batch of shallow recipes in one transaction and returns the count saved and the
     * newest modified time. It returns null if the transaction itself fails, including for a null
     * list, whose NullPointerException reaches the catch below. Entries that are null or have an
     * empty id are skipped.
     */
    public RecipeSaveStatus saveShallowRecipes( final List<RSShallowRecipe> latestShallowRecipes )
    {
        RecipeSaveStatus recipeSaveStatus = null;
        initDao();
        TransactionManager transactionMgr = new TransactionManager( connectionSource );
        try
        {
            // callInTransaction commits when the callable returns and rolls back if it throws;
            // because per-recipe errors are caught inside, only an exception escaping those
            // handlers rolls the batch back.
            transactionMgr.callInTransaction( new Callable<Void>()
                                              {
                                                  @Override
                                                  public Void call()
                                                  {
                                                      // Reset for each batch, so the returned count covers
                                                      // only this call.
                                                      mRecipesCount = 0;
                                                      boolean recipeSaveFailed = false;
                                                      for ( RSShallowRecipe shallowRecipe : latestShallowRecipes )
                                                      {
                                                          if ( shallowRecipe != null &&
                                                                  !TextUtils.isEmpty( shallowRecipe.getId() ) )
                                                          {
                                                              // Per-recipe SQL errors are caught here, so one bad
                                                              // recipe is logged and skipped without undoing the
                                                              // others.
                                                              try
                                                              {
                                                                  // The category and secondary-category rows are
                                                                  // created first, so the INNER JOINs in the cursor
                                                                  // queries find them for this recipe.
                                                                  mCategoryDao
                                                                          .createIfNotExists( shallowRecipe.getMainIngredient() );
                                                                  mSecondaryCategoryDao
                                                                          .createIfNotExists( shallowRecipe.getMainDish() );
                                                                  // Loading the stored row first lets the merge fill
                                                                  // only the fields the shallow data provides and keep
                                                                  // the rest.
                                                                  RSRecipe deepRecipe = queryForId( shallowRecipe
                                                                          .getId() );
                                                                  if ( deepRecipe == null )
                                                                  {
                                                                      deepRecipe = new RSRecipe();
                                                                  }

                                                                  updateRecipeDataFromShallowRecipe( shallowRecipe,
                                                                          deepRecipe );

                                                                  try
                                                                  {
                                                                      // Images are saved only after createOrUpdate
                                                                      // succeeds; saveRecipeImagesAssociation receives the
                                                                      // transient image list that the merge step built.
                                                                      CreateOrUpdateStatus status = createOrUpdate(
                                                                              deepRecipe );
                                                                      mRecipeImageDao
                                                                              .saveRecipeImagesAssociation( deepRecipe );
                                                                      CustomLog.v( TAG,
                                                                              "saveShallowRecipes: Recipe from shallow recipe " +
                                                                                      ( status.isCreated() ? "created"
                                                                                              : "updated" ) );
                                                                      mRecipesCount++;
                                                                  }
                                                                  catch ( SQLException ignore )
                                                                  {
                                                                      // Marks the failure, so the modified time of a
                                                                      // recipe that was not written does not advance
                                                                      // mLatestRecipeModTime.
                                                                      recipeSaveFailed = true;
                                                                      CustomLog.e( TAG,
                                                                              "updateRecipeDataFromShallowRecipe: " +
                                                                                      ignore.getMessage() );
                                                                      ignore.printStackTrace();
                                                                  }

                                                                  if ( !recipeSaveFailed )
                                                                  {
                                                                      try
                                                                      {
                                                                          Date modDate = shallowRecipe.getModifiedDate();
                                                                          if ( modDate != null )
                                                                          {
                                                                              long modTime = modDate.getTime();
                                                                              // Keeps the maximum: for saved recipes modified at
                                                                              // 1000 and 3000 ms, the result is 3000 whatever
                                                                              // their order in the list.
                                                                              if ( modTime > mLatestRecipeModTime )
                                                                              {
                                                                                  mLatestRecipeModTime = modTime;
                                                                              }
                                                                          }
                                                                      }
                                                                      catch ( Exception ignore )
                                                                      {
                                                                          CustomLog.e( TAG,
                                                                                  "saveShallowRecipes: check modTime Error: " +
                                                                                          ignore.getMessage() );
                                                                          ignore.printStackTrace();
                                                                      }
                                                                  }
                                                              }
                                                              catch ( SQLException ignore )
                                                              {
                                                                  CustomLog
                                                                          .e( TAG, "saveShallowRecipes: Error: " +
                                                                                  ignore.getMessage() );
                                                                  ignore.printStackTrace();
                                                              }
                                                          }
                                                      }
                                                      return null;
                                                  }
                                              }
                                            );
        }
        catch ( SQLException e )
        {
            // A failed transaction returns null rather than a partial status.
            e.printStackTrace();
            return recipeSaveStatus;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return recipeSaveStatus;
        }
        // The status is built only after the transaction has committed.
        recipeSaveStatus = new RecipeSaveStatus();
        recipeSaveStatus.setLatestModTime( mLatestRecipeModTime );
        recipeSaveStatus.setRecipeCount( mRecipesCount );

        return recipeSaveStatus;
    }

    /**
     * Saves one recipe in a transaction. A shallow save (deepContent false) writes only the recipe
     * row and leaves it flagged pending, and the callable then returns null, as it does on any SQL
     * error. A deep save clears the flag, rewrites images, secondary categories, ingredients,
     * nutrition and steps, and returns the createOrUpdate status.
     */
    public CreateOrUpdateStatus saveRecipe( final RSRecipe recipe, final boolean deepContent )
    {
        initDao();
        // The flag is set before the write so it is stored with the row: true for shallow content,
        // false once deep content is saved.
        recipe.setUpdatePending( !deepContent );

        TransactionManager transactionMgr = new TransactionManager( connectionSource );
        try
        {
            // The callable catches SQLException itself, so a failing step returns null and the
            // transaction still commits whatever was written before that step.
            return transactionMgr.callInTransaction( new Callable<CreateOrUpdateStatus>()
                                              {
                                                  @Override
                                                  public CreateOrUpdateStatus call()
                                                  {
                                                      try
                                                      {
                                                          CreateOrUpdateStatus status = createOrUpdate( recipe );
                                                          if ( deepContent )
                                                          {
                                                              // Images are associated first; the recipe is then
                                                              // reloaded from the database before its child
                                                              // collections are saved by the other DAOs.
                                                              mRecipeImageDao.saveRecipeImagesAssociation( recipe );
                                                              refresh( recipe );
                                                              mRecipeSecondaryCategoryDao
                                                                      .saveSecondaryCategoriesForRecipe( recipe );
                                                              mRecipeIngredientDao.saveIngredientsForRecipe( recipe );
                                                              mRecipeNutritionDao.saveNutritionDataForRecipe( recipe );
                                                              mRecipeStepDao.saveStepsForRecipe( recipe );
                                                              return status;
                                                          }

                                                      }
                                                      catch ( SQLException ignore )
                                                      {
                                                          CustomLog.e( TAG,
                                                                  "saveRecipe for id=" + recipe.getId() + " " +
                                                                          ignore.getMessage() );
                                                          ignore.printStackTrace();
                                                      }
                                                      return null;
                                                  }
                                              }
                                            );
        }

        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges shallow data into a recipe entity without touching the database. Text and object
     * fields are copied only when the shallow value is present, so an empty title does not wipe a
     * stored one. totalTime, the deleted flag and the pending flag are always overwritten. The
     * recipe keeps its own id unless it has none.
     */
    public void updateRecipeDataFromShallowRecipe( RSShallowRecipe shallowRecipe, RSRecipe recipe )
    {
        if ( recipe.getId() == null || recipe.getId().isEmpty() )
        {
            recipe.setId( shallowRecipe.getId() );
        }

        String jsonLink = shallowRecipe.getRecipeUrl();
        if ( jsonLink != null && !TextUtils.isEmpty( jsonLink ) )
        {
            recipe.setJsonLink( jsonLink );
        }

        String title = shallowRecipe.getTitle();
        if ( title != null && !TextUtils.isEmpty( title ) )
        {
            recipe.setTitle( title );
        }

        String headline = shallowRecipe.getHeadline();
        if ( headline != null && !TextUtils.isEmpty( headline ) )
        {
            recipe.setHeadline( headline );
        }

        String calories = shallowRecipe.getCalories();
        if ( calories != null && !TextUtils.isEmpty( calories ) )
        {
            recipe.setCalories( calories );
        }


        // Unlike the fields above, a missing totalTime becomes an empty string rather than keeping
        // the old value.
        String totalTime = shallowRecipe.getTotalTime();
        if ( totalTime != null && !TextUtils.isEmpty( totalTime ) )
        {
            recipe.setTotalTime( totalTime );
        }
        else
        {
            recipe.setTotalTime( "" );
        }

        RSSecondaryCategory mainDish = shallowRecipe.getMainDish();
        // Only a category object that carries an id is copied; one without an id is ignored and
        // the stored category stays.
        if ( mainDish != null && mainDish.getId() != null )
        {
            recipe.setMainDish( mainDish );
        }

        RSCategory mainIngredient = shallowRecipe.getMainIngredient();
        if ( mainIngredient != null && mainIngredient.getId() != null )
        {
            recipe.setMainIngredient( mainIngredient );
        }

        Date publishedDate = shallowRecipe.getPublishedDate();
        if ( publishedDate != null )
        {
            recipe.setPublishedDate( publishedDate );
        }

        // Example: when the shallow data has no modified date, lastModified falls back to the
        // published date, which is either the value just copied or the one the recipe already had.
        Date lastModifiedDate = shallowRecipe.getModifiedDate();
        if ( lastModifiedDate != null )
        {
            recipe.setLastModifiedDate( lastModifiedDate );
        }
        else
        {
            recipe.setLastModifiedDate( recipe.getPublishedDate() );
        }

        // The deleted flag always follows the shallow data; deleteUnpublishedRecipes later removes
        // rows where it is true.
        boolean deletedFlag = shallowRecipe.isDeleted();
        recipe.setDeleted( deletedFlag );

        // Marks the recipe for the deep fetch that queryRecipesPendingUpdate picks up.
        recipe.setUpdatePending( true );
        // Images are merged by size into the recipe's transient list.
        updateRecipeImageFromShallowRecipe( recipe, shallowRecipe );
    }

    /**
     * Applies the same merge pattern to a sponsored listing entry. A recipe that had no id is
     * treated as created by this path and flagged, so deleteAllCreatedAsSponsored can remove it
     * later; a recipe that already existed keeps that flag unchanged.
     */
    public void updateRecipeDataFromSponsoredRecipe( RSSponsoredRecipe sponsoredRecipe, RSRecipe recipe )
    {
        if ( recipe.getId() == null || recipe.getId().isEmpty() )
        {
            recipe.setId( sponsoredRecipe.getId() );
            recipe.setCreatedAsSponsored( true );
        }

        String jsonLink = sponsoredRecipe.getRecipeJsonUrl();
        if ( jsonLink != null && !TextUtils.isEmpty( jsonLink ) )
        {
            recipe.setJsonLink( jsonLink );
        }

        String title = sponsoredRecipe.getTitle();
        if ( title != null && !TextUtils.isEmpty( title ) )
        {
            recipe.setTitle( title );
        }


        String totalTime = sponsoredRecipe.getTotalTime();
        if ( totalTime != null && !TextUtils.isEmpty( totalTime ) )
        {
            recipe.setTotalTime( totalTime );
        }
        else
        {
            recipe.setTotalTime( "" );
        }

        Date publishedDate = sponsoredRecipe.getPublishedDate();
        if ( publishedDate != null )
        {
            recipe.setPublishedDate( publishedDate );
        }

        // Expiry, sponsorship type and sort order are copied only when present, so a later listing
        // without them keeps the stored values; cursorForSponsoredRecipes filters on
        // sponsorshipType 1 and orders by the sort order.
        Date expiryDate = sponsoredRecipe.getExpirationDate();
        if ( expiryDate != null )
        {
            recipe.setExpirationDate( expiryDate );
        }

        if ( sponsoredRecipe.getSponsorshipType() != null )
        {
            recipe.setSponsorshipType( sponsoredRecipe.getSponsorshipType() );
        }
        if ( sponsoredRecipe.getSponsoredRecipeSortOrder() != null )
        {
            recipe.setSponsoredRecipeSortOrder( sponsoredRecipe.getSponsoredRecipeSortOrder() );
        }
        recipe.setUpdatePending( true );

        // The sponsored entry's thumbnail must be non-null, since its size is read for the lookup.
        updateRecipeImageFromSponsoredRecipe( recipe, sponsoredRecipe );
        // A sponsored entry always revives a recipe that was previously flagged deleted.
        recipe.setDeleted( false );
    }

    /**
     * Copies the stored recipe's values onto newRecipe, so for each stored field that is present
     * the stored value wins over the incoming one. Nothing happens when savedRecipe has an empty
     * id. Images flow the other way: newRecipe's transient images are merged into savedRecipe.
     */
    public void updateRecipeDataFromSavedDeepRecipe( RSRecipe savedRecipe, RSRecipe newRecipe )
    {
        boolean isNewRecipe = false;
        if ( TextUtils.isEmpty( savedRecipe.getId() ) )
        {
            isNewRecipe = true;
        }
        if ( !isNewRecipe )
        {
            String title = savedRecipe.getTitle();
            if ( title != null && !TextUtils.isEmpty( title ) )
            {
                newRecipe.setTitle( title );
            }

            String headline = savedRecipe.getHeadline();
            if ( headline != null && !TextUtils.isEmpty( headline ) )
            {
                newRecipe.setHeadline( headline );
            }

            String calories = savedRecipe.getCalories();
            if ( calories != null && !TextUtils.isEmpty( calories ) )
            {
                newRecipe.setCalories( calories );
            }


            // As in the other merges, a missing stored totalTime forces an empty string on
            // newRecipe.
            String totalTime = savedRecipe.getTotalTime();
            if ( totalTime != null && !TextUtils.isEmpty( totalTime ) )
            {
                newRecipe.setTotalTime( totalTime );
            }
            else
            {
                newRecipe.setTotalTime( "" );
            }

            RSSecondaryCategory mainDish = savedRecipe.getMainDish();
            if ( mainDish != null && mainDish.getId() != null )
            {
                newRecipe.setMainDish( mainDish );
            }

            RSCategory mainIngredient = savedRecipe.getMainIngredient();
            if ( mainIngredient != null && mainIngredient.getId() != null )
            {
                newRecipe.setMainIngredient( mainIngredient );
            }


            Date expiryDate = savedRecipe.getExpirationDate();
            if ( expiryDate != null )
            {
                newRecipe.setExpirationDate( expiryDate );
            }

            if ( savedRecipe.getSponsorshipType() != null )
            {
                newRecipe.setSponsorshipType( savedRecipe.getSponsorshipType() );
            }

            String jsonLink = savedRecipe.getJsonLink();
            if ( jsonLink != null && !TextUtils.isEmpty( jsonLink ) )
            {
                newRecipe.setJsonLink( jsonLink );
            }

            Date publishedDate = savedRecipe.getPublishedDate();
            if ( publishedDate != null )
            {
                newRecipe.setPublishedDate( publishedDate );
            }

            Date lastModifiedDate = savedRecipe.getLastModifiedDate();
            if ( lastModifiedDate != null )
            {
                newRecipe.setLastModifiedDate( lastModifiedDate );
            }
            else
            {
                // Falls back to newRecipe's published date, which the step above may just have set
                // from the stored recipe.
                newRecipe.setLastModifiedDate( newRecipe.getPublishedDate() );
            }
            // Mind the argument order: savedRecipe is the one that receives the merged image list.
            updateRecipeImagesData( savedRecipe, newRecipe );
        }
    }

    /**
     * Merges sourceRecipe's transient images into savedRecipe's, matching them by image size. The
     * target list is taken from the transient images, else the persisted images, else a new empty
     * list. A matching entry is updated in place with copy; an unmatched source image is inserted
     * at its index in the source list. Example: target [size 1] and source [size 0, size 1] insert
     * size 0 at index 0, then copy size 1 into the existing entry, giving [size 0, size 1]. A null
     * source list leaves savedRecipe untouched.
     */
    protected void updateRecipeImagesData( RSRecipe savedRecipe, RSRecipe sourceRecipe )
    {
        List<RSRecipeImage> sourceRecipeImageList = sourceRecipe.getTransientImages();
        if ( sourceRecipeImageList != null )
        {
            List<RSRecipeImage> recipeImages = savedRecipe.getTransientImages();
            if ( recipeImages == null || recipeImages.isEmpty() )
            {
                recipeImages = savedRecipe.getRecipeImagesAsList();
            }
            if ( recipeImages == null || recipeImages.isEmpty() )
            {
                recipeImages = new ArrayList<RSRecipeImage>();
            }
            int sequence = 0;
            for ( RSRecipeImage sourceImage : sourceRecipeImageList )
            {
                RSRecipeImage savedRecipePrevImage = savedRecipe.getRecipeImageFromImageList( recipeImages,
                        sourceImage.getSize() );
                if ( savedRecipePrevImage != null )
                {
                    savedRecipePrevImage.copy( sourceImage, false );
                }
                else
                {
                    recipeImages.add( sequence, sourceImage );
                }
                sequence++;
            }
            savedRecipe.setTransientImages( recipeImages );
        }
    }

    /**
     * Same size-matched merge as updateRecipeImagesData, with the shallow recipe's transient
     * images as the source and the recipe as the target; it does nothing if the shallow recipe
     * carries no image list.
     */
    protected void updateRecipeImageFromShallowRecipe( RSRecipe recipe, RSShallowRecipe shallowRecipe )
    {
        List<RSRecipeImage> shallowRecipeImageList = shallowRecipe.getTransientImages();
        if ( shallowRecipeImageList != null )
        {
            List<RSRecipeImage> recipeImages = recipe.getTransientImages();
            if ( recipeImages == null || recipeImages.isEmpty() )
            {
                recipeImages = recipe.getRecipeImagesAsList();
            }
            if ( recipeImages == null || recipeImages.isEmpty() )
            {
                recipeImages = new ArrayList<RSRecipeImage>();
            }
            int sequence = 0;
            for ( RSRecipeImage shallowImage : shallowRecipeImageList )
            {
                RSRecipeImage recipePrevImage = recipe.getRecipeImageFromImageList( recipeImages,
                        shallowImage.getSize() );
                if ( recipePrevImage != null )
                {
                    recipePrevImage.copy( shallowImage, false );
                }
                else
                {
                    recipeImages.add( sequence, shallowImage );
                }
                sequence++;
            }
            recipe.setTransientImages( recipeImages );
        }
    }

    /**
     * Merges the single sponsored thumbnail. If the recipe already has an image of the same size,
     * that image is updated in place; otherwise the thumbnail is linked to the recipe and placed
     * first in the list. A null thumbnail throws NullPointerException.
     */
    protected void updateRecipeImageFromSponsoredRecipe( RSRecipe recipe, RSSponsoredRecipe sponsoredRecipe )
    {
        RSRecipeImage thumbImage = sponsoredRecipe.getThumbImage();
        List<RSRecipeImage> recipeImages = recipe.getTransientImages();
        if ( recipeImages == null || recipeImages.isEmpty() )
        {
            recipeImages = recipe.getRecipeImagesAsList();
        }
        if ( recipeImages == null || recipeImages.isEmpty() )
        {
            recipeImages = new ArrayList<RSRecipeImage>();
        }
        RSRecipeImage recipePrevImage = recipe.getRecipeImageFromImageList( recipeImages, thumbImage.getSize() );
        if ( recipePrevImage != null )
        {
            recipePrevImage.copy( thumbImage, false );
        }
        else
        {
            thumbImage.setRecipe( recipe );
            recipeImages.add( 0, thumbImage );
        }
        recipe.setTransientImages( recipeImages );
    }

    /**
     * Stamps lastVisitedAt with the current time before reading, so the returned entity already
     * carries the new visit time and cursorForRecentlyVisitedRecipes will list it. An unknown id
     * updates no row and returns null; an SQL error is logged and also gives null.
     */
    public RSRecipe queryForRecipeId( String recipeId )
    {
        RSRecipe recipe = null;
        try
        {
            UpdateBuilder<RSRecipe, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue( "lastVisitedAt", new Date() );
            updateBuilder.where().eq( "_id", recipeId );
            updateBuilder.update();

            recipe = queryForId( recipeId );
        }

        catch ( SQLException e )
        {
            CustomLog.e( TAG, "queryForRecipeId: Error: " + e.getMessage() );
            e.printStackTrace();
        }
        return recipe;
    }

    /**
     * Counts by running the full favorites query and reading its row count, then closes the
     * cursor; any error gives 0.
     */
    public int getFavoriteRecipeCount()
    {
        initDao();
        int count = 0;
        try
        {
            Cursor favRecipeCursor = cursorForFavoritedRecipes();
            if ( favRecipeCursor != null )
            {
                count = favRecipeCursor.getCount();
                favRecipeCursor.close();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same counting approach as getFavoriteRecipeCount, applied to the shopping-list query.
     */
    public int getShoppingRecipeCount()
    {
        initDao();
        int count = 0;
        try
        {
            Cursor favRecipeCursor = cursorForShoppingListRecipes();
            if ( favRecipeCursor != null )
            {
                count = favRecipeCursor.getCount();
                favRecipeCursor.close();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Query for recipes marked as favorites
     */
    public Cursor cursorForFavoritedRecipes()
    {
        initDao();

        // Every recipe cursor in this class selects this same aliased column set, and readers such
        // as getRecipeTaxonomy look columns up by alias. RowMainType is 1 for recipe rows, and
        // FavRowType 1 tags these rows as favorites. IFNULL turns the profile flags into 0 when a
        // recipe has no RSProfileRecipe row. isNew is 1 when the Julian-day difference between
        // today and pubDate is under 30.
        String favoritedRecipesQuery =
                " SELECT    1 as RowMainType," +
                "          A._id as _id," +
                "          A.title as title," +
                "          A.calories as calories," +
                "          A.totalTime as totalTime," +
                "          A.sponsorshipType as sponsorshipType," +
                "          A.pubDate as pubDate," +
                "          B.categoryLabel as categoryLabel," +
                "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                " IFNULL (E.ratingValue, 0) as ratingValue," +
                " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                "         F.brand as brand," +
                "          F.logoUrl as logoUrl," +
                "          F.name as name," +
                " 1 as FavRowType";

        String favoritedRecipesWhere = " WHERE        ( A.isDeleted = 0 and" +
                "          ( A.expirationDate is null or" +
                "            datetime(A.expirationDate) > datetime('now')" +
                "          )" +
                "       )" +
                " AND IFNULL(E.favoritedFlag,0) = 1";

        String favoritedRecipesOrderBy = " ORDER BY favoritedAt Desc";

        // INNER joins on both category tables drop recipes whose main ingredient or main dish has
        // no category row. The RSRecipeImage join takes only the size-0 image, exposed as
        // THUMB_IMAGE_URL_COL_NAME, and sponsor fields are reached through RSSponsoredRecipe.
        String favoritedRecipesFromJoin = " FROM        RSRecipe A" +
                "        INNER JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                "       INNER JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                "       LEFT  JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor";

        favoritedRecipesQuery = favoritedRecipesQuery + favoritedRecipesFromJoin + favoritedRecipesWhere +
                favoritedRecipesOrderBy;
        // The cursor is returned open; the caller owns it and must close it.
        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();
        Cursor favCursor = sqlLiteDB.rawQuery( favoritedRecipesQuery, null );
        return favCursor;
    }


    /**
     * Returns the ten most recently visited live recipes, newest visit first, with FavRowType 2 to
     * set them apart from favorites rows. Only rows whose lastVisitedAt has been set, as
     * queryForRecipeId does, qualify.
     */
    public Cursor cursorForRecentlyVisitedRecipes()
    {
        initDao();

        String lastVisitedRecipesQuery = " SELECT    1 as RowMainType," +
                "          A._id as _id," +
                "          A.title as title," +
                "          A.calories as calories," +
                "          A.totalTime as totalTime," +
                "          A.sponsorshipType as sponsorshipType," +
                "          A.pubDate as pubDate," +
                "          B.categoryLabel as categoryLabel," +
                "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                " IFNULL (E.ratingValue, 0) as ratingValue," +
                " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                "         F.brand as brand," +
                "          F.logoUrl as logoUrl," +
                "          F.name as name," +
                " 2 as FavRowType" +
                " FROM        RSRecipe A" +
                "        INNER JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                "       INNER JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                "       LEFT  JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor";

        String lastVisitedRecipesWhere = " WHERE        ( A.isDeleted = 0 and" +
                "          ( A.expirationDate is null or" +
                "            datetime(A.expirationDate) > datetime('now')" +
                "          )" +
                "       ) AND ( A.lastVisitedAt IS NOT NULL )";

        String lastVisitedRecipesOrderBy = " ORDER BY lastVisitedAt Desc ";
        String lastVisitedRecipesLimit = " LIMIT 10";
        // The filter, order and LIMIT of 10 are appended after the FROM/JOIN text already held in
        // the query string.
        lastVisitedRecipesQuery +=
                lastVisitedRecipesWhere + lastVisitedRecipesOrderBy + lastVisitedRecipesLimit;

        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = sqlLiteDB.rawQuery( lastVisitedRecipesQuery, null );


        return cursor;
    }

    /**
     * Returns live recipes whose profile row marks them as on the shopping list, most recently
     * visited first; unlike the favorites and recent queries, this projection has no FavRowType
     * column.
     */
    public Cursor cursorForShoppingListRecipes()
    {
        initDao();

        String shoppingListRecipesWhere = " WHERE        ( A.isDeleted = 0 and" +
                "          ( A.expirationDate is null or" +
                "            datetime(A.expirationDate) > datetime('now')" +
                "          )" +
                "       ) AND IFNULL(E.inShoppingListFlag,0) = 1";

        String shoppingListRecipesOrderBy = " ORDER BY lastVisitedAt Desc ";

        String shoppingListRecipesQuery = " SELECT    1 as RowMainType," +
                "          A._id as _id," +
                "          A.title as title," +
                "          A.calories as calories," +
                "          A.totalTime as totalTime," +
                "          A.sponsorshipType as sponsorshipType," +
                "          A.pubDate as pubDate," +
                "          B.categoryLabel as categoryLabel," +
                "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                " IFNULL (E.ratingValue, 0) as ratingValue," +
                " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                "         F.brand as brand," +
                "          F.logoUrl as logoUrl," +
                "          F.name as name" +
                " FROM        RSRecipe A" +
                "        INNER JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                "       INNER JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                "       LEFT  JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor" +
                shoppingListRecipesWhere + shoppingListRecipesOrderBy;

        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = sqlLiteDB.rawQuery( shoppingListRecipesQuery, null );
        return cursor;
    }


    /**
     * Filters live recipes by maximum total time, main ingredient and main dish, where "all"
     * switches off the ingredient or dish filter. Sponsored recipes sort first, then longer total
     * time, then newer publish date, then title.
     */
    public Cursor cursorForRecipeSelection( String mainIngredientId, String mainDishTypeId, String totalTimeId )
    {
        initDao();

        String where = getWhereSqlJoin( mainIngredientId, mainDishTypeId );
        // Each category filter uses (column = ? OR 'all' = ?) with the same value bound twice.
        // Example: mainIngredientId "all" binds 'all' = 'all', which is true for every row, while
        // "12" requires A.mainIngredient = '12'.
        String whereFav = where + " AND (A.totalTime <= ?)" +
                " AND (A.mainIngredient = ? OR 'all' = ?)" +
                " AND (A.mainDish = ? OR 'all' = ?)";
        // Bound in the order of the five placeholders: time limit, ingredient twice, dish twice.
        String[] whereArgs = { String.valueOf( totalTimeId ), mainIngredientId, mainIngredientId, mainDishTypeId,
                mainDishTypeId };


        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();
        String selectString =

                " SELECT    1 as RowMainType," +

                        "          A._id as _id," +
                        "          A.title as title," +
                        "          A.calories as calories," +
                        "          A.totalTime as totalTime," +
                        "          A.sponsorshipType as sponsorshipType," +
                        "          A.pubDate as pubDate," +

                        "          B.categoryLabel as categoryLabel," +
                        "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                        "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                        " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                        " IFNULL (E.ratingValue, 0) as ratingValue," +
                        " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                        " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                        " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                        "         F.brand as brand," +
                        "          F.logoUrl as logoUrl," +
                        "          F.name as name" +

                        whereFav + " ORDER BY  " +
                        " A.sponsorshipType Desc, " +
                        " A.totalTime Desc, " +
                        " A.pubDate Desc, " +
                        " A.title Asc ";

        Cursor cursor = sqlLiteDB.rawQuery( selectString, whereArgs );


        return cursor;
    }

    /**
     * Matches live recipes, ignoring case, whose title contains every search word or whose
     * main-ingredient or main-dish label contains any word. Example: "Chicken Soup" becomes
     * chicken and soup; a title needs both, a category label needs either. Words are split on
     * single spaces, so an empty string gives one empty token whose pattern matches any non-null
     * column.
     */
    public Cursor cursorForSearchRecipes( String searchToken )
    {
        String[] searchTokenArray = searchToken.toLowerCase().split( " " );


        initDao();
        String whereFav =
                " WHERE        ( A.isDeleted = 0 and" +
                        "          ( A.expirationDate is null or" +
                        "            datetime(A.expirationDate) > datetime('now')" +
                        "          )" +
                        "       )" +

                        " AND ( " + getSqlLikeString( "A.title", searchTokenArray, "AND" ) +
                        " OR " +
                        getSqlLikeString( "B.categoryLabel", searchTokenArray, "OR" ) +
                        " OR " +
                        getSqlLikeString( "C.categoryLabel", searchTokenArray, "OR" ) +
                        " )";


        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();
        String selectString =

                " SELECT    1 as RowMainType," +

                        "          A._id as _id," +
                        "          A.title as title," +
                        "          A.calories as calories," +
                        "          A.totalTime as totalTime," +
                        "          A.sponsorshipType as sponsorshipType," +
                        "          A.pubDate as pubDate," +

                        "          B.categoryLabel as categoryLabel," +
                        "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                        "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                        " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                        " IFNULL (E.ratingValue, 0) as ratingValue," +
                        " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                        " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                        " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                        "         F.brand as brand," +
                        "          F.logoUrl as logoUrl," +
                        "          F.name as name" +

                        " FROM        RSRecipe A" +
                        "        INNER JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                        "       INNER JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                        "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                        "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                        "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                        "       LEFT  JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor" +

                        whereFav + " ORDER BY  " +
                        " A.sponsorshipType Desc, " +
                        " A.totalTime Desc, " +
                        " A.pubDate Desc, " +
                        " A.title Asc ";

        // No bind arguments are passed, because getSqlLikeString already quoted the search tokens
        // into the SQL text.
        Cursor cursor = sqlLiteDB.rawQuery( selectString, null );


        return cursor;
    }



    /**
     * Lists live recipes with sponsorshipType 1, ordered by sponsored sort order, then newest
     * first, then title. clearExpiredSponsorship resets that type to 0, which drops a recipe from
     * this cursor.
     */
    public Cursor cursorForSponsoredRecipes()
    {
        initDao();


        String whereFav = " WHERE        ( A.isDeleted = 0 and" +
                        "          ( A.expirationDate is null or" +
                        "            datetime(A.expirationDate) > datetime('now')" +
                        "          )" +
                        "       )" +


                        "   AND ( A.sponsorshipType = 1 )";


        SQLiteDatabase sqlLiteDB = mDatabaseHelper.getReadableDatabase();
        String selectString =

                " SELECT    1 as RowMainType," +

                        "          A._id as _id," +
                        "          A.title as title," +
                        "          A.calories as calories," +
                        "          A.totalTime as totalTime," +
                        "          A.sponsorshipType as sponsorshipType," +
                        "          A.pubDate as pubDate," +

                        "          B.categoryLabel as categoryLabel," +
                        "          C.categoryLabel as RSSecondaryCategory_CATEGORY_LABEL_COL_NAME," +
                        "          D.url as THUMB_IMAGE_URL_COL_NAME," +
                        " IFNULL (E.favoritedFlag, 0) as favoritedFlag," +
                        " IFNULL (E.ratingValue, 0) as ratingValue," +
                        " IFNULL (E.inShoppingListFlag, 0) as inShoppingListFlag," +
                        " IFNULL (A.lastVisitedAt, 19701231) as lastVisitedAt," +
                        " (JULIANDAY (DATE('now')) - JULIANDAY( A.pubDate )) < 30 as isNew," +
                        "         F.brand as brand," +
                        "          F.logoUrl as logoUrl," +
                        "          F.name as name" +


                        " FROM        RSRecipe A" +
                        "        INNER JOIN RSCategory B          ON B.categoryId = A.mainIngredient" +
                        "       INNER JOIN RSSecondaryCategory C ON C.categoryId = A.mainDish" +
                        "       LEFT JOIN RSRecipeImage D        ON D.recipeId = A._id AND D.size= 0 " +
                        "        LEFT JOIN RSProfileRecipe E      ON E.recipeId = A._id" +
                        "       LEFT JOIN RSSponsoredRecipe G   ON G.deepRecipeId = A._id" +
                        "       LEFT  JOIN RSRecipeSponsor F     ON F.sponsorId = G.recipeSponsor" +

                        whereFav + " ORDER BY  " +
                        " A.sponsoredRecipeSortOrder Asc, " +
                        " A.pubDate Desc, " +
                        " A.title Asc ";

        Cursor cursor = sqlLiteDB.rawQuery( selectString, null );

        return cursor;
    }

    /**
     * Builds a one-row cursor for an ad slot, with all values stored as strings. Its RowMainType
     * of 2 differs from the 1 that every recipe query here selects, so a list mixing these cursors
     * can tell ad rows apart.
     */
    public MatrixCursor cursorForAdPlaceHolder( int heightDp, String adId )
    {
        String[] columnNames = new String[]{ "RowMainType", "_id", "adHeight" };
        MatrixCursor adMatrixCursor = new MatrixCursor( columnNames );

        adMatrixCursor.addRow( new String[]{ "2", adId, heightDp + "" } );
        return adMatrixCursor;
    }

    /**
     * Builds a parenthesized group of case-insensitive LIKE tests on one column, joined by
     * elementJoinString, with each value wrapped in % and escaped by
     * DatabaseUtils.sqlEscapeString. Example: column A.title, values chicken and soup, join AND
     * give ( LOWER( A.title ) like '%chicken%'AND LOWER( A.title ) like '%soup%' ). An empty array
     * returns an empty string.
     */
    protected String getSqlLikeString( String columnName, String[] values, String elementJoinString )
    {
        String sql = "";
        int tokenCount = values.length;
        if ( tokenCount > 0 )
        {
            sql += " (";
        }
        for ( int index = 0; index < tokenCount; index++ )
        {
            sql += ( index > 0 ? elementJoinString : "" ) + " LOWER( " + columnName + " ) like " +
                    DatabaseUtils.sqlEscapeString( "%" + values[index] + "%" );
        }
        // sql is non-empty exactly when the array had tokens, so the closing parenthesis matches
        // the opening one.
        if ( sql.length() > 0 )
        {
            sql += " )";
        }

        return sql;
    }

    /**
     * Deletes every recipe flagged deleted, together with its child rows, and returns how many
     * were removed. deleteRecipe catches its own errors and returns 0 for a failure, so only a
     * failing initial query resets the count to 0 here.
     */
    public int deleteUnpublishedRecipes()
    {
        initDao();
        CustomLog.d( TAG, "deleteUnpublishedRecipes()" );
        int recipesDeleted = 0;
        try
        {
            // All flagged rows are loaded at once and then deleted one by one.
            List<RSRecipe> tobeDeletedRecipes = queryForEq( "isDeleted", true );
            int count = tobeDeletedRecipes.size();
            if ( count > 0 )
            {
                for ( int idx = 0; idx < count; idx++ )
                {
                    RSRecipe recipe = tobeDeletedRecipes.get( idx );
                    int deleted = deleteRecipe( recipe );
                    recipesDeleted += deleted;
                }
            }
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
            recipesDeleted = 0;
        }
        return recipesDeleted;
    }

    /**
     * Removes a recipe and its child rows and returns 1 on success, 0 on an SQL error. The recipe
     * is reloaded from the database before its child collections are read, and the children are
     * deleted before the recipe row itself.
     */
    protected int deleteRecipe( RSRecipe recipe )
    {
        initDao();
        int recipesDeleted = 0;
        try
        {
            refresh( recipe );
            // Empty collections are skipped, so no delete call is made for a recipe without
            // ingredients, steps, categories or images.
            if ( recipe.getIngredients().size() > 0 )
            {
                mRecipeIngredientDao.delete( recipe.getIngredients() );
            }

            if ( recipe.getSteps().size() > 0 )
            {
                mRecipeStepDao.delete( recipe.getSteps() );
            }

            if ( recipe.getSecondaryCategories().size() > 0 )
            {
                mRecipeSecondaryCategoryDao.delete( recipe.getSecondaryCategories() );
            }

            if ( recipe.getImages().size() > 0 )
            {
                mRecipeImageDao.delete( recipe.getImages() );
            }
            delete( recipe );
            recipesDeleted = 1;
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return recipesDeleted;
    }
    /**
     * Deletes recipes flagged as created through the sponsored path, using the same per-recipe
     * deletion and counting as deleteUnpublishedRecipes.
     */
    public int deleteAllCreatedAsSponsored()
    {
        initDao();
        CustomLog.d( TAG, "deleteAllCreatedAsSponsored()" );
        int recipesDeleted = 0;
        try
        {
            List<RSRecipe> tobeDeletedRecipes = queryForEq( "isCreatedAsSponsored", true );
            int count = tobeDeletedRecipes.size();
            if ( count > 0 )
            {
                for ( int idx = 0; idx < count; idx++ )
                {
                    RSRecipe recipe = tobeDeletedRecipes.get( idx );
                    int deleted = deleteRecipe( recipe );
                    recipesDeleted += deleted;
                }
            }
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
            recipesDeleted = 0;
        }
        return recipesDeleted;
    }

    /**
     * Sets sponsorshipType to 0 on every recipe row, since the update has no WHERE clause; errors
     * are logged and swallowed.
     */
    public void clearSponsorshipType()
    {
        initDao();

        String updateStmt = "";

        try
        {

            UpdateBuilder<RSRecipe, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue( "sponsorshipType", 0 );
            updateBuilder.update();
        }
        catch ( Exception ignore )
        {
            CustomLog.e( TAG, "update sponsorship type: Error: " + ignore.getMessage() );
            CustomLog.e( TAG, "stmt: \n" + updateStmt );
            ignore.printStackTrace();
        }
    }

    /**
     * Resets sponsorship type and sort order on recipes linked through RSSponsoredRecipe to a
     * sponsor whose expiration date is set and already reached in local time. A sponsor with a
     * null expiration date never expires here. Runs as raw SQL, needs no helper DAO, and logs
     * instead of throwing on failure.
     */
    public void clearExpiredSponsorship()
    {

        String updateStmt = "";
        try
        {
            updateStmt = "UPDATE RSRecipe SET " +
                    "sponsorshipType = 0, " +
                    "sponsoredRecipeSortOrder = 0 " +
                    "WHERE _id IN ( select A.deepRecipeId" +
                    " from RSSponsoredRecipe A, " +
                    " RSRecipeSponsor B " +
                    " where A.recipeSponsor = B.sponsorId and ( " +
                    "B.expirationDate is not null and " +
                    "datetime(B.expirationDate) <= datetime('now', 'localtime') ))";
            // executeRawNoArgs returns the number of rows changed, which is only logged.
            int clearedRecipes = executeRawNoArgs( updateStmt );
            CustomLog.d( TAG, "clearExpiredSponsorship for " + clearedRecipes + " recipes" );

        }
        catch ( Exception ignore )
        {
            CustomLog.e( TAG, "clearExpiredSponsorship: Error: " + ignore.getMessage() );
            CustomLog.e( TAG, "stmt: \n" + updateStmt );
            ignore.printStackTrace();
        }

    }

    /**
     * Builds a short label from the current cursor row, reading the aliases the recipe cursors
     * select. Calories, suffixed with " cal", are appended only when a label is missing, and the
     * dish label follows only a main-ingredient label. Examples: Chicken, Soup, 300 give "Chicken
     * | Soup"; Chicken, no dish, 300 give "Chicken | 300 cal"; no ingredient, Soup, 300 give "300
     * cal". A missing column is caught and leaves that part empty.
     */
    public String getRecipeTaxonomy( Cursor cursor )
    {
        String mainCategoryId = "";
        String mainDishId = "";
        String calories = "";
        try
        {
            mainCategoryId = cursor.getString( cursor.getColumnIndex( "categoryLabel" ) );
        }
        catch ( Exception ignore )
        {
        }

        try
        {
            mainDishId =
                    cursor.getString( cursor.getColumnIndex( "RSSecondaryCategory_CATEGORY_LABEL_COL_NAME" ) );
        }
        catch ( Exception ignore )
        {
        }
        try
        {
            calories = cursor.getString( cursor.getColumnIndex( "calories" ) );
        }
        catch ( Exception ignore )
        {
        }

        // If the column held null, calories is null and the concatenation turns it into the text
        // null; the check below maps that text back to empty.
        calories += ( !TextUtils.isEmpty( calories ) ? " cal" : "" );

        // Covers both a null label and the literal text null in any letter case.
        if ( mainCategoryId == null || "null".equals( mainCategoryId.toLowerCase() ) )
        {
            mainCategoryId = "";
        }
        String recipeTaxonomy = mainCategoryId;
        if ( mainDishId == null || "null".equals( mainDishId.toLowerCase() ) )
        {
            mainDishId = "";
        }
        if ( calories == null || "null".equals( calories.toLowerCase() ) )
        {
            calories = "";
        }
        recipeTaxonomy +=
                ( !TextUtils.isEmpty( recipeTaxonomy ) && !TextUtils.isEmpty( mainDishId ) ? " | " + mainDishId : "" );

        // Calories are added only when the taxonomy lacks one of the two labels; with both labels
        // present they are left out.
        if ( ( TextUtils.isEmpty( mainCategoryId ) || TextUtils.isEmpty( mainDishId ) ) && !TextUtils.isEmpty( calories ) )
        {
            recipeTaxonomy += ( !TextUtils.isEmpty( recipeTaxonomy ) ? " | " : "" ) + calories;
        }

        return recipeTaxonomy;
    }
}
