/*
 * Keeps one shared OrmLite helper for the app's SQLite database, "RealSimpleNttcApp.db" at schema
 * version 6. Construction through init opens the database at once, so Android runs onCreate or
 * onUpgrade before the helper is handed out. createSchema, dropSchema and migrate all work through
 * per-family helpers that create or drop a fixed group of tables, in the same family order. DAOs
 * are built lazily by setupDao the first time a getter finds its field null, and close nulls them
 * again so later getters rebuild them. Static helpers copy a pre-bundled database out of the
 * assets and back up the live file to external storage.
 */
package com.alralor.realsimple.nttc.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.alralor.realsimple.nttc.Exception.DatabaseError;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.dao.AccesssTimestampDao;
import com.alralor.realsimple.nttc.db.dao.CategoryDao;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeImageDao;
import com.alralor.realsimple.nttc.db.dao.RecipeIngredientDao;
import com.alralor.realsimple.nttc.db.dao.RecipeNoteDao;
import com.alralor.realsimple.nttc.db.dao.RecipeNutritionDao;
import com.alralor.realsimple.nttc.db.dao.RecipeSecondaryCategoryDao;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;
import com.alralor.realsimple.nttc.db.dao.RecipeStepDao;
import com.alralor.realsimple.nttc.db.dao.SecondaryCategoryDao;
import com.alralor.realsimple.nttc.db.dao.SponsoredRecipeDao;
import com.alralor.realsimple.nttc.model.RSAccessTimestamp;
import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.RSRecipeNote;
import com.alralor.realsimple.nttc.model.RSRecipeNutrition;
import com.alralor.realsimple.nttc.model.RSRecipeSecondaryCategory;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.model.RSRecipeVideo;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.model.RSShallowRecipe;
import com.alralor.realsimple.nttc.model.RSSponsoredRecipe;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.SecurePreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getCanonicalName();
	/**
	 * Starts at -1 and is replaced only when updateDatabaseSchemaIfChanged opens the database
	 * without an exception; after a create or upgrade it reads back the version given to the super
	 * constructor (6).
	 */
	public static int OPENED_DATABASE_VERSION = -1;

    /**
     * Set only by init; getInstance returns null until then.
     */
    private static DatabaseHelper mDatabaseInstance = null;
    private Context mContext = null;

    /**
     * Each DAO field stays null until setupDao builds it and goes back to null in
     * releaseDaoObjects; the getters treat null as the signal to run setupDao again.
     */
    protected AccesssTimestampDao mAccessTimeStampDao = null;
    protected CategoryDao mCategoryDao = null;
    protected SecondaryCategoryDao mSecondaryCategoryDao = null;
    protected RecipeDao mRecipeDao = null;
    protected RecipeImageDao mRecipeImageDao = null;
    protected RecipeIngredientDao mRecipeIngredientDao = null;
    protected RecipeNutritionDao mRecipeNutritionDao = null;
    protected RecipeSponsorDao mRecipeSponsorDao = null;
    protected RecipeStepDao mRecipeStepDao = null;
    protected RecipeSecondaryCategoryDao mRecipeSecondaryCategoryDao = null;
    protected SponsoredRecipeDao mSponsoredRecipeDao = null;
    protected ProfileRecipeDao mProfileRecipeDao = null;
    protected RecipeNoteDao mRecipeNoteDao = null;  
 
    
    
	/**
	 * Version 6 here is what Android compares with the stored version, and migrate's oldVersion
	 * checks are written against it. mContext must be assigned before
	 * updateDatabaseSchemaIfChanged, because the open it triggers can run onUpgrade, which reads
	 * mContext for resource strings and preferences.
	 */
	protected DatabaseHelper(Context context) {
		super(context, "RealSimpleNttcApp.db", null, 6);	
		mContext = context;
		updateDatabaseSchemaIfChanged();
	}
	
	/**
	 * Never creates the instance, so callers that run before init get null.
	 */
	public static synchronized DatabaseHelper getInstance() {
		return mDatabaseInstance;
	}
	
	/**
	 * Initialize the singleton on first call. The constructor opens the db,
	 * creating or upgrading it as needed.
	 */
	public static synchronized DatabaseHelper init(Context context) {
		// Only the first call builds the helper; contexts passed on later calls are ignored and
		// the first one is kept.
		if (mDatabaseInstance == null) {
			mDatabaseInstance = new DatabaseHelper(context);
		}
		return mDatabaseInstance;
	}
	
	/**
	 * Opening for writing is what makes the open helper create the file or run onCreate/onUpgrade.
	 * A failure is only logged, so construction still finishes and OPENED_DATABASE_VERSION keeps
	 * its earlier value (-1 on first use).
	 */
	public void updateDatabaseSchemaIfChanged() {
		// accessing db so will create it if it does not exist
		SQLiteDatabase sqLiteReadableDatabase = null;
		try {
			sqLiteReadableDatabase = getWritableDatabase();
			OPENED_DATABASE_VERSION = sqLiteReadableDatabase.getVersion();
		} catch (Exception ex) {
			CustomLog.e(TAG, "testDatabase/getWritableDatabase: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Runs only for a database with no stored version and builds all five table families; a
	 * failure comes out of createSchema as DatabaseError.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createSchema(connectionSource);
	}

	/**
	 * If migration fails, every table is dropped and recreated empty, so stored data is lost but
	 * the schema matches the new version. migrate turns its SQLExceptions into DatabaseError, so a
	 * failed migration lands in the second catch; both branches log the old and new versions
	 * through the format resource, for example 3 and 6. An exception from the drop or create here
	 * leaves onUpgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			migrate(db, connectionSource, oldVersion, newVersion);
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			String format = mContext.getResources().getString(R.string.app_db_old_and_new_version_format_error);
			String errMsg = String.format(format, oldVersion, newVersion);
			CustomLog.e(TAG, errMsg + " error msg=" + sqlException.getMessage());
			dropSchema(connectionSource);
			createSchema(connectionSource);
		} catch (DatabaseError dbError) {
			dbError.printStackTrace();
			String format = mContext.getResources().getString(R.string.app_db_old_and_new_version_format_error);
			String errMsg = String.format(format, oldVersion, newVersion);
			CustomLog.e(TAG, errMsg + " error msg=" + dbError.getMessage());
			dropSchema(connectionSource);
			createSchema(connectionSource);
		}
	}


	/**
	 * Steps are cumulative by oldVersion. From 3, both blocks run: the shallow recipe table is
	 * dropped, then four families are rebuilt and timestamps reset. From 5, only the second block
	 * runs. The access timestamp table is never touched here, so its rows survive an upgrade.
	 */
	public void migrate(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException {	    
	    try {
		  if (oldVersion < 4) {
			  TableUtils.dropTable(connectionSource, RSShallowRecipe.class, true);
		  }
		  
		  // All drops come before any create, because createTable fails if its table still exists;
		  // dropTable with ignoreErrors true lets a missing table pass.
		  if (oldVersion < 6) {
			// drop the old category, recipe, sponsor and profile tables
			  createOrSchemaCategoryLookupTables(connectionSource, false);
			  createOrDropSchemaRecipeTables(connectionSource, false);
			  createOrDropSchemaSponsorRecipeTables(connectionSource, false);
			  createORDropSchemaProfileRecipeTables(connectionSource, false);
			  
			// recreate the tables
			  createOrSchemaCategoryLookupTables(connectionSource, true);
			  createOrDropSchemaRecipeTables(connectionSource, true);
			  createOrDropSchemaSponsorRecipeTables(connectionSource, true);
			  createORDropSchemaProfileRecipeTables(connectionSource, true);
			  
			// reset all timestamps in user preferences
			resetFeedDownloadTimestamps();
		  }   
	    } catch (SQLException sqlException) {
	    	throw new DatabaseError("Could not migrate database tables", sqlException);
	    }
	  }
	
	/**
	 * Both fetch timestamps get the same default string resource, while the favorites key is
	 * removed outright from the default shared preferences. commit writes synchronously, so the
	 * removal is on disk before the upgrade goes on.
	 */
	protected void resetFeedDownloadTimestamps() {
	  	// get handle to user preferences
	  	IUserPreferences userPreferences = RealSimpleNttcApplication.getInstance().getUserPreferences();
	  	
	  	userPreferences.setTimeStampAsESTString("lastRecipesFetchAt", 
	  									mContext.getResources().getString(R.string.default_timestamp_for_feeds_download_0));
		userPreferences.setTimeStampAsESTString("lastSponsoredRecipesFetchAt", 
											mContext.getResources().getString(R.string.default_timestamp_for_feeds_download_0));
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("lastFavoritesRecipesFetchAt").commit();
	}
	
	/**
	 * After the superclass releases its connections, the DAOs tied to them are dropped so later
	 * getters build new ones.
	 */
	@Override
	public void close() {
		super.close();
		
		// drop the references to the dao objects
		releaseDaoObjects();
	}
	
	// copies the pre-bundled database from the assets if it has not been fully copied yet
	public static void copyPreBundledDatabaseIfNeeded(Context ctx) throws Exception {
		// Outcomes: file present and flag set means nothing is done; file present with the flag
		// unset is treated as a partial copy, deleted and copied again; file absent is copied. A
		// missing asset marks the copy as done and returns, and any other failure clears the flag
		// and rethrows.
		final String thisMethodName = "copyPreBundledDatabaseIfNeeded():";
		String dbPathName = ctx.getDatabasePath("RealSimpleNttcApp.db").getPath();
		SQLiteDatabase sqLiteDb = null;
		boolean doesPreBundledDatabaseExists = false;
		IUserPreferences userPreferences = RealSimpleNttcApplication.getInstance().getUserPreferences();
		
		// first check if target file exists
		doesPreBundledDatabaseExists = checkDatabase(ctx, dbPathName);
		if (doesPreBundledDatabaseExists) {
			// The preferences flag is the only thing that tells a finished copy from an
			// interrupted one, since both leave a file on disk.
			boolean preBuildDbCopied = userPreferences.isPreBuildDbCopied();
			if (preBuildDbCopied == false) {				
				// there must be a partially copied file so delete it
				try {
					// A failed delete is only logged; the copy below still runs and overwrites the
					// file, because FileOutputStream truncates it.
					ctx.deleteDatabase("RealSimpleNttcApp.db");
				} catch (Exception ex) {
					CustomLog.e(TAG, "Partially copied database file " + "RealSimpleNttcApp.db" + " could not be deleted");
				}
				
				// make sure to set exists flag to false so we copy again
				doesPreBundledDatabaseExists = false;
			}
		}
		
		// if target file exists, do nothing; else copy over the one from the assets
		if (doesPreBundledDatabaseExists == false) {
			try {
				// Called before every copy attempt, as dropSchema does, whenever the database
				// contents are about to be replaced.
				SecurePreferences.resetOnDatabaseCreate();

				// this db file should not exist with any tables, so need to open the db before the copy operation
				sqLiteDb = ctx.openOrCreateDatabase("RealSimpleNttcApp.db", Context.MODE_PRIVATE, null);
				
				// db has been created, close the db now so we can copy
				if (sqLiteDb != null) {
					sqLiteDb.close();
				}
							    
			    // copy it over
				InputStream asset = null;
				try {
					// The asset is the database file under the "db" folder of the APK assets; only
					// FileNotFoundException is handled here, and other open errors reach the outer
					// catch.
					asset = ctx.getAssets().open("db/RealSimpleNttcApp.db");
			    } catch (FileNotFoundException fileNotFoundException) {
			    	// if the prebuilt database file was not found, then cannot copy
			    	// then just reset the delta date to absolute start since we will have no data
			    	ServiceConstants serviceConstants = ServiceConstants.getInstance();
			    	// A missing asset is not an error: the flag is set to true so later calls do
			    	// not delete the empty database and retry, and the delta date goes back to the
			    	// start because there are no bundled rows.
			    	boolean preBuildDbCopied = true;
					serviceConstants.resetRecipeFeedsDeltaDateToAbsoluteStart();
					
					// dont forget to set the flag for pre-build database copied
					userPreferences.setPreBuildDbCopied(preBuildDbCopied);
			    	return;
			    }
			    
			    // copyDatabase closes both streams itself, so the asset stream needs no close
			    // here.
			    copyDatabase(asset, dbPathName);
				
			} catch (Exception ex) {
				// failed to open or copy db, so reset the flag
				CustomLog.e(TAG, thisMethodName + " open failed: " + ex.getMessage());
				// Clearing the flag makes the next call treat whatever file was left as partial,
				// delete it and copy again; the exception is still rethrown to the caller.
				boolean preBuildDbCopied = false;
				ServiceConstants serviceConstants = ServiceConstants.getInstance();
				serviceConstants.resetRecipeFeedsDeltaDateToAbsoluteStart();
				userPreferences.setPreBuildDbCopied(preBuildDbCopied);

				// return to caller with error
				throw ex;
			}
		}	
	}
	
	/**
	 * copy the file specified by stream to file specified by file name
	 */
	private static void copyDatabase(InputStream stream, String toFileName) throws Exception {
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte source is typically
		// written as 1024, 1024 and then 452 bytes. The target is overwritten, not appended.
		final String thisMethodName = "copyDatabase():";
		OutputStream toStream = null;
		BufferedInputStream bis = null;
		byte[] buf;
		
		try {
		    // An open failure is logged and rethrown before any reading starts.
		    toStream = new FileOutputStream(toFileName);
		} catch (Exception ex) {
		    CustomLog.e(TAG, thisMethodName + " error opening " + toFileName + ". :"+ex.getMessage());
		    throw ex;
		}
		
		// open streams for transfer
		try {
			buf = new byte[1024];
			bis = new BufferedInputStream(stream);
			int len;
			while ((len = bis.read(buf)) > 0) {
			    toStream.write(buf, 0, len);
			}
		} catch (Exception ex) {
		    CustomLog.e(TAG, thisMethodName + " error opening inputStream: " + ex.getMessage());
		    throw ex;
		} finally {
		    // close the streams
			if (toStream != null) {
				try {
					toStream.flush();
				    toStream.close();
				} catch (Exception ex1) {
					// nothing to do here
				}
			}
		
			if (bis != null) {
				try {
				    // Closing the buffered wrapper also closes the stream passed in, so callers
				    // must not reuse it.
				    bis.close();
				} catch (Exception ex1) {
				    // nothing todo here
				}
			}
		}
	}
	
	/**
	 * Check if database file already exists. Return true if db file exists.
	 */
	private static boolean checkDatabase(Context ctx, String dbPathName) throws Exception {
		// dbPathName is used only in log text; the existence test resolves the database path again
		// from the fixed file name. Any exception is logged and reported as false, which leads the
		// caller to copy.
		boolean isDbFileExists = false;
		
		try {
			File fullPath = ctx.getDatabasePath("RealSimpleNttcApp.db");
			boolean exists = fullPath.exists();
			if (exists) {
			    isDbFileExists = true;
			} else {
			    CustomLog.d(TAG, "database file does not exists " + dbPathName);
			}
		} catch (Exception ex) {
		    CustomLog.d(TAG, "database file check: " + dbPathName + " Exception: " + ex.getMessage());
		}		
		return isDbFileExists;
	}
	
	/**
	 * Table families are created in the same order dropSchema drops them. A failure partway leaves
	 * the earlier families created and surfaces as an unchecked DatabaseError.
	 */
	protected void createSchema(ConnectionSource connectionSource) {
		try {
			createOrDropSchemaStatsTables(connectionSource, true);
			createOrSchemaCategoryLookupTables(connectionSource, true);
			createOrDropSchemaRecipeTables(connectionSource, true);
			createOrDropSchemaSponsorRecipeTables(connectionSource, true);
			createORDropSchemaProfileRecipeTables(connectionSource, true);
		} catch (SQLException e) {
			throw new DatabaseError("Could not create database.", e);
		}
	}
	
	/**
	 * Like the other create-or-drop helpers, it returns the value of its last TableUtils call
	 * only, and drops pass ignoreErrors true so an absent table does not fail.
	 */
	protected int createOrDropSchemaStatsTables(ConnectionSource connectionSource, boolean isCreate) 
			throws SQLException {
		int retVal = 0;
		if (isCreate) {
		  retVal = TableUtils.createTable(connectionSource, RSAccessTimestamp.class);
		} else {
		  retVal = TableUtils.dropTable(connectionSource, RSAccessTimestamp.class, true);
		}
		return retVal;
	}
	
	/**
	 * retVal comes from the secondary category table alone; the result for the category table is
	 * discarded.
	 */
	protected int createOrSchemaCategoryLookupTables(ConnectionSource connectionSource, boolean isCreate) 
			throws SQLException {
		int retVal = 0;
		if (isCreate) {
  		  TableUtils.createTable(connectionSource, RSCategory.class);
		  retVal = TableUtils.createTable(connectionSource, RSSecondaryCategory.class);
		} else {
		  TableUtils.dropTable(connectionSource, RSCategory.class, true);
		  retVal = TableUtils.dropTable(connectionSource, RSSecondaryCategory.class, true);
		}
		return retVal;
	}
	
	/**
	 * Eight recipe-related tables, including RSRecipeVideo, which has no DAO field in this helper.
	 */
	protected int createOrDropSchemaRecipeTables(ConnectionSource connectionSource, boolean isCreate) 
			throws SQLException {
		int retVal = 0;
		if (isCreate) {
			TableUtils.createTable(connectionSource, RSRecipe.class);
			TableUtils.createTable(connectionSource, RSRecipeImage.class);
			TableUtils.createTable(connectionSource, RSRecipeIngredient.class);
			TableUtils.createTable(connectionSource, RSRecipeNutrition.class);
			TableUtils.createTable(connectionSource, RSRecipeStep.class);
			TableUtils.createTable(connectionSource, RSRecipeSecondaryCategory.class);
			TableUtils.createTable(connectionSource, RSRecipeNote.class);
			retVal = TableUtils.createTable(connectionSource, RSRecipeVideo.class);
		} else {
			TableUtils.dropTable(connectionSource, RSRecipe.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeImage.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeIngredient.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeNutrition.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeStep.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeSecondaryCategory.class, true);
			TableUtils.dropTable(connectionSource, RSRecipeNote.class, true);
			retVal = TableUtils.dropTable(connectionSource, RSRecipeVideo.class, true);
		}
		return retVal;
	}
	
	/**
	 * The sponsor table is created or dropped before the sponsored recipe table; only the second
	 * result is returned.
	 */
	protected int createOrDropSchemaSponsorRecipeTables(ConnectionSource connectionSource, boolean isCreate) 
			throws SQLException {
		int retVal = 0;
		if (isCreate) {
			TableUtils.createTable(connectionSource, RSRecipeSponsor.class);
		    retVal = TableUtils.createTable(connectionSource, RSSponsoredRecipe.class);
		} else {
			TableUtils.dropTable(connectionSource, RSRecipeSponsor.class, true);
 		    retVal = TableUtils.dropTable(connectionSource, RSSponsoredRecipe.class, true);	
		}
		return retVal;
	}
	
	/**
	 * The only single-table family, holding RSProfileRecipe rows.
	 */
	protected int createORDropSchemaProfileRecipeTables(ConnectionSource connectionSource, boolean isCreate) 
			throws SQLException {
		int retVal = 0;
		if (isCreate) {
		    retVal = TableUtils.createTable(connectionSource, RSProfileRecipe.class);
		} else {
		    retVal = TableUtils.dropTable(connectionSource, RSProfileRecipe.class, true);
		}
		return retVal;
	}
	
	/**
	 * The SecurePreferences reset runs first, even if a drop then fails; onUpgrade follows this
	 * with createSchema to rebuild.
	 */
	protected void dropSchema(ConnectionSource connectionSource) {
		SecurePreferences.resetOnDatabaseCreate();
		
		try {
			createOrDropSchemaStatsTables(connectionSource, false);
			createOrSchemaCategoryLookupTables(connectionSource, false);
			createOrDropSchemaRecipeTables(connectionSource, false);
			createOrDropSchemaSponsorRecipeTables(connectionSource, false);
			createORDropSchemaProfileRecipeTables(connectionSource, false);
		} catch (SQLException e) {
			throw new DatabaseError("Could not drop database tables", e);
		}
	}
	
	
	// Setup the DAO objects
	public synchronized void setupDao() {
		// make all RSxxxDAO objects
		try {
			// Each DAO is built in its own try block, so one failure is logged and leaves only
			// that field null while the rest are still built. DAOs already present are kept, and
			// all of them share this helper's connection source.
			if (mAccessTimeStampDao == null) {
				mAccessTimeStampDao = new AccesssTimestampDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "AccessTimeStampDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mCategoryDao == null) {
				mCategoryDao = new CategoryDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "CategoryDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mSecondaryCategoryDao == null) {
				mSecondaryCategoryDao = new SecondaryCategoryDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "SecondaryCategoryDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeDao == null) {
				mRecipeDao = new RecipeDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeImageDao == null) {
				mRecipeImageDao = new RecipeImageDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeImageDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeIngredientDao == null) {
				mRecipeIngredientDao= new RecipeIngredientDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeIngredientDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeNutritionDao == null) {
				mRecipeNutritionDao= new RecipeNutritionDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeNutritionDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeSponsorDao == null) {
				mRecipeSponsorDao= new RecipeSponsorDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeSponsorDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeStepDao == null) {
				mRecipeStepDao= new RecipeStepDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeStepDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeSecondaryCategoryDao == null) {
				mRecipeSecondaryCategoryDao= new RecipeSecondaryCategoryDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "RecipeSecondaryCategoryDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mSponsoredRecipeDao == null) {
				mSponsoredRecipeDao= new SponsoredRecipeDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "sponsoredRecipeDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mProfileRecipeDao == null) {
				mProfileRecipeDao= new ProfileRecipeDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "profileRecipeDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}
		
		try {
			if (mRecipeNoteDao == null) {
				mRecipeNoteDao= new RecipeNoteDao(getConnectionSource());
			}
		} catch (SQLException sqlException) {
			CustomLog.e(TAG, "mRecipeNoteDao setup failed: " + sqlException.getMessage());
			sqlException.printStackTrace();
		}				
	}
	
	/**
	 * Synchronized on the helper like setupDao and most getters, so a DAO set cannot be cleared
	 * while it is being built.
	 */
	protected synchronized void releaseDaoObjects() {
		mAccessTimeStampDao = null;
		mCategoryDao = null;
		mSecondaryCategoryDao = null;
		mRecipeDao = null;
		mRecipeImageDao = null;
		mRecipeIngredientDao = null;
		mRecipeNutritionDao = null;
		mRecipeSponsorDao = null;
		mRecipeStepDao = null;
		mRecipeSecondaryCategoryDao = null;
		mSponsoredRecipeDao = null;
		mProfileRecipeDao = null;
		mRecipeNoteDao = null;
	}
	
    /**
     * A null field triggers setupDao, which fills every missing DAO, not just this one. If that
     * DAO's constructor failed, null is returned and the next call tries again.
     */
    public synchronized AccesssTimestampDao getAccessTimeStampDao() {
    	if (mAccessTimeStampDao == null) {
    		setupDao();
    	}
    	return mAccessTimeStampDao;    	
    }
 
    /**
     * Same lazy pattern as the access timestamp getter, and may return null when RecipeDao
     * construction failed.
     */
    public synchronized RecipeDao getRecipeDao() {
    	if (mRecipeDao == null) {
    		setupDao();
    	}
    	return mRecipeDao;    	
	}
    
    public synchronized RecipeImageDao getRecipeImageDao() {
    	if (mRecipeImageDao == null) {
    		setupDao();
    	}
    	return mRecipeImageDao;    	
	}    
 
    public synchronized RecipeIngredientDao getRecipeIngredientDao() {
    	if (mRecipeIngredientDao == null) {
    		setupDao();
    	}
    	return mRecipeIngredientDao;    	
	}
    
    public synchronized RecipeNutritionDao getRecipeNutritionDao() {
    	if (mRecipeNutritionDao == null) {
    		setupDao();
    	}
    	return mRecipeNutritionDao;    	
	}  
    
    public synchronized RecipeSponsorDao getRecipeSponsorDao() {
    	if (mRecipeSponsorDao == null) {
    		setupDao();
    	}
    	return mRecipeSponsorDao;    	
	}
    
    public synchronized RecipeStepDao getRecipeStepDao() {
    	if (mRecipeStepDao == null) {
    		setupDao();
    	}
    	return mRecipeStepDao;    	
    }
    
    public synchronized RecipeSecondaryCategoryDao getRecipeSecondaryCategoryDao() {
    	if (mRecipeSecondaryCategoryDao == null) {
    		setupDao();
    	}
    	return mRecipeSecondaryCategoryDao;    	
    }    
    
    /**
     * Follows the same null check and setupDao call as the other getters.
     */
    public CategoryDao getCategoryDao() {
    	if (mCategoryDao == null) {
    		setupDao();
    	}
    	return mCategoryDao;    	
    }
    
    public SecondaryCategoryDao getSecondaryCategoryDao() {
    	if (mSecondaryCategoryDao == null) {
    		setupDao();
    	}
    	return mSecondaryCategoryDao;    	
    }
    
    public SponsoredRecipeDao getSponsoredRecipeDao() {
    	if (mSponsoredRecipeDao == null) {
    		setupDao();
    	}
    	return mSponsoredRecipeDao;    	
    }
    
    /**
     * Same lazy pattern; on failure null is returned and setupDao runs again on the next call.
     */
    public synchronized ProfileRecipeDao getProfileRecipeDao() {
    	if (mProfileRecipeDao == null) {
    		setupDao();
    	}
    	return mProfileRecipeDao;    	
    }    
     
    public synchronized RecipeNoteDao getRecipeNoteDao() {
    	if (mRecipeNoteDao == null) {
    		setupDao();
    	}
    	return mRecipeNoteDao;    	
    }    
    
    
    // copies the database file to external storage and optionally offers to email it
    public static void copyDBToExternal(Context contextIn, boolean writeToCardAndSendEmail) {
    	// Writes "RealSimpleNttcApp.db.bck" into an "nttcdb" folder on external storage,
    	// overwriting any earlier backup, and, when asked, opens a chooser to send it. Every
    	// failure is only logged, so the caller gets no error signal.
    	final String thisMethodName = "copyDBToExternal: ";
    	try {
	        File sd = new File(Environment.getExternalStorageDirectory(), "nttcdb");
	        if (sd.exists() == false) {
	        	// The result of mkdir is not checked; if the folder cannot be made, the following
	        	// steps fail and are logged.
	        	sd.mkdir();
	        }
	        	
	        try {
	        	String sdOutputPathName = sd + "/" + "RealSimpleNttcApp.db" + ".bck";
	        	File sdbackuptofile = new File(sdOutputPathName);
	        	
	            // create the backup file on the sd card
        		sdbackuptofile.createNewFile();
	        	
        		FileInputStream fis = null;
        		Context ctx = contextIn;
        		try {
    				File currentDB = ctx.getDatabasePath("RealSimpleNttcApp.db");
    				fis = new FileInputStream(currentDB);
    				
    				// write to sd card and then email
    				copyDatabase(fis, sdOutputPathName);
    				
    				if (writeToCardAndSendEmail) {
        				// email the backup file
        				Intent intent = new Intent(Intent.ACTION_SEND);
        				intent.setType("image/*");
        				intent.putExtra(Intent.EXTRA_SUBJECT, "database file");
        				intent.putExtra(Intent.EXTRA_TEXT, sdOutputPathName);
        				// The backup is attached as a file URI built from the same path that is
        				// also sent as plain text in EXTRA_TEXT.
        				Uri newUri = Uri.parse("file://"+sdOutputPathName);
        				intent.putExtra(Intent.EXTRA_STREAM, newUri);
        				ctx.startActivity(Intent.createChooser(intent, "Email:"));
    				}
    				
    			} catch (FileNotFoundException e) {
    				CustomLog.e(TAG, thisMethodName + e.getMessage());
    			}
      		
	        } catch (Exception ex) {
	        	CustomLog.e(TAG, thisMethodName + ex.getMessage());
	        } 
    	}catch(Exception ex) {
        			
        	CustomLog.e(TAG, thisMethodName + ex.getMessage());
        }
    }  
    
}
