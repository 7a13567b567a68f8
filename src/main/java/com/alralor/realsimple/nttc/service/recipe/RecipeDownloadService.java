/*
 * Runs the app's recipe and settings downloads as background Tasks and reports each stage through
 * in-process local broadcasts. Callers bind to the service, receive a RecipeDownloadServiceBinder
 * and call its methods. Each method builds a task with a callback and starts it, and the callback
 * records the outcome in the shared RecipeDownloadSessionState singleton before broadcasting a
 * started, success or failed action with a count or error-code extra. Deep sync runs in two
 * stages: DeepRecipesPendingUpdateTask returns the list of pending recipes into mRecipeList, then
 * one TaskGroup fetches each of them with periodic checkpoints, and its completion deletes
 * unpublished recipes and sends the final broadcast.
 */
package com.alralor.realsimple.nttc.service.recipe;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeDao;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.settings.PdpSettings;
import com.alralor.realsimple.nttc.service.task.DeepRecipesDownloadCheckPointTask;
import com.alralor.realsimple.nttc.service.task.DeepRecipesPendingUpdateTask;
import com.alralor.realsimple.nttc.service.task.FetchPdpSettingsTask;
import com.alralor.realsimple.nttc.service.task.FetchRecipeWithIdTask;
import com.alralor.realsimple.nttc.service.task.FetchShallowRecipesTask;
import com.alralor.realsimple.nttc.service.task.FetchSponsoredRecipesFeedTask;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.PdpSettingsHelper;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.concurrent.TaskGroup;
import com.alralor.sdk.util.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeDownloadService extends Service {

    protected static final String TAG = RecipeDownloadService.class.getSimpleName();

    /**
     * Shared session singleton that records the started and completed state of the settings,
     * shallow, sponsored and deep downloads; fetchDeepRecipes reads it to decide whether to skip,
     * short-circuit or run a deep sync.
     */
    protected RecipeDownloadSessionState mRecipeDownloadSessionState = null;

    /**
     * Identifiers of deep-sync TaskGroups that have not finished yet; added in
     * startSyncOfDeepRecipesPendingUpdate and removed by TaskCompletionCallback on success or
     * failure.
     */
    protected List<String> mActiveTasks;

    /**
     * Dedupe map keyed by recipe id, filled only by the group variant of fetchRecipeWithId and
     * cleared at the start of each sync, not when an individual fetch finishes.
     */
    protected Map<String, Task> mDownloadRecipeWithIdTasks;

    /**
     * Set to true once any checkpoint task is queued during a deep sync; this class does not reset
     * it.
     */
    protected boolean mCheckpointSentAdded = false;

    protected RealSimpleNttcApplication mApplication;
    protected DatabaseHelper mDatabaseHelper;
    protected LocalBroadcastManager mLocalBroadcastManager = null;
    protected RecipeDao mRecipeDao;
    protected IUserPreferences mUserPreferences;
    protected ServiceConstants mServiceConstants;
    /**
     * True while DeepRecipesPendingUpdateTask is loading the pending list; cleared by either
     * outcome of its callback, so a repeat call in that window hits the guard in fetchDeepRecipes.
     */
    protected boolean mDeepRecipeDbRetrieveStart = false;
    /**
     * Pending list handed from DeepRecipesPendingUpdateTaskCallback to
     * startSyncOfDeepRecipesPendingUpdate; a null list produces an empty group.
     */
    List<RSRecipe> mRecipeList;
    protected RecipeDownloadServiceBinder mServiceBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = RealSimpleNttcApplication.getInstance();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mDatabaseHelper = DatabaseHelper.getInstance();
        mUserPreferences = mApplication.getUserPreferences();
        mServiceConstants = ServiceConstants.getInstance();
        mRecipeDownloadSessionState = RecipeDownloadSessionState.getInstance();
        mUserPreferences = mApplication.getUserPreferences();
        mRecipeDao = mDatabaseHelper.getRecipeDao();
        mActiveTasks = new ArrayList<String>();
        mDownloadRecipeWithIdTasks = new HashMap<String, Task>();
        mServiceBinder = new RecipeDownloadServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted if the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.d(TAG,"onDestroy() called");
    }

    /**
     * Chooses one of three settings sources in order: the bundled asset file when the
     * debug_load_settings resource is true (dev or prod file by environment), then the dev or prod
     * URL from resources when online, and otherwise a saved file in internal storage. Example:
     * with debug off and no network, the task reads nttc_server_settings.json from internal
     * storage.
     */
    private void fetchPdpSettings() {
        FetchPdpSettingsTask task = null;
        boolean debugNttcSettings = getResources().getBoolean(R.bool.debug_load_settings);
        if (debugNttcSettings) {
            String localPdpSettingsPath = "";
            if (ServiceConstants.getInstance().isDevEnv()) {
                localPdpSettingsPath = "testdata/app_settings_dev.json";
            }
            else {
                localPdpSettingsPath = "testdata/app_settings_prod.json";
            }
            task = new FetchPdpSettingsTask(getApplicationContext(), FileSystemUtils.FileLocation.ASSETS, localPdpSettingsPath);
        }
        else if (mApplication.isNetConnected()) {
            String pdpSettingsUrl = "";
            if (ServiceConstants.getInstance().isDevEnv()) {
                pdpSettingsUrl = getResources().getString(R.string.pdp_settings_dev_url);
            }
            else {
                pdpSettingsUrl = getResources().getString(R.string.pdp_settings_prod_url);
            }

            task = new FetchPdpSettingsTask(getApplicationContext(), pdpSettingsUrl);
        }
        else {
            String pdpSettingsFileName = "nttc_server_settings.json";
            task = new FetchPdpSettingsTask(getApplicationContext(), FileSystemUtils.FileLocation.INTERNAL, pdpSettingsFileName);
        }

        task.registerOnCompleteCallback(new FetchPdpSettingsTaskCallback());

        //track task begin;
        mRecipeDownloadSessionState.pdpSettingsDownloadStarted();

        // The started broadcast is sent before task.start(), so it goes out ahead of any success
        // or failure broadcast from the callback.
        String intentId = "com.alralor.realsimple.nttc.downloader.pdp.settings.started";
        // A null key means the broadcast carries no extra.
        broadcastIntent(intentId, null, "");
        task.start();
    }

    protected void fetchShallowRecipes() {
        // Builds a request without deep content against the dynamic base URL; the route is
        // incremental when a previous run timestamp is stored and empty otherwise.
        String baseUrl = mServiceConstants.getRecipeDynamicBaseUrl();

        boolean responseWithDeepContent = false;

        // lastRecipesFetchAt is the same preference key that getRouteForAllRecipes reads for the
        // since-timestamp.
        RecipeRequest recipeRequest = new RecipeRequest(baseUrl, "", responseWithDeepContent, "lastRecipesFetchAt");
        String route = getRouteForAllRecipes();
        recipeRequest.setRoute(route);

        FetchShallowRecipesTask task = new FetchShallowRecipesTask(recipeRequest);
        task.registerOnCompleteCallback(new FetchShallowRecipesTaskCallback());

        //track task begin;
        mRecipeDownloadSessionState.shallowRecipesDownloadStarted();

        String intentId = "com.alralor.realsimple.nttc.downloader.shallow.recipes.started";
        broadcastIntent(intentId, "", "");
        task.start();
    }

    protected void fetchDeepRecipes() {

        // Skips when either the local pending-list flag or the session state reports a deep
        // download in progress, so two syncs never overlap through this entry point.
        if (mDeepRecipeDbRetrieveStart || mRecipeDownloadSessionState.isDeepRecipesDownloadInProgress()) {
            CustomLog.w(TAG, "data refresh: fetchDeepRecipes() DeepRecipesDownloadInProgress: skipping new download");
            return;
        }

        // A new sync runs only when the start time has elapsed and the batch is not yet retrieved;
        // otherwise the deep stage is marked completed at once and reported as success with count
        // 0. Example: after a sync sets the batch-retrieved flag, later calls take the else branch
        // while that flag stays set.
        boolean startStale = mRecipeDownloadSessionState.isDeepRecipeDownloadStartTimeElapsed();

        if (startStale && !mRecipeDownloadSessionState.isDeepRecipesBatchRetrieved()) {
            DeepRecipesPendingUpdateTask task = new DeepRecipesPendingUpdateTask();
            task.registerOnCompleteCallback(new DeepRecipesPendingUpdateTaskCallback());
            // Set before start so that a second call during the database read is rejected by the
            // guard above.
            mDeepRecipeDbRetrieveStart = true;
            task.start();
        }
        else {
            mRecipeDownloadSessionState.syncDeepRecipesDownloadCompleted(true);
            broadcastIntent("com.alralor.realsimple.nttc.downloader.deep.recipes.success", "com.alralor.realsimple.nttc.extra.result_count", 0);
        }

    }

    /**
     * Queues a checkpoint task that carries the recipe index and the total; inside a group it runs
     * among the fetch tasks, and without a group it starts at once.
     */
    protected void addDeepRecipeCheckpoint(int index, int totalToProcess, TaskGroup group) {
        DeepRecipesDownloadCheckPointTask checkPointTask = new DeepRecipesDownloadCheckPointTask(index);
        checkPointTask.registerOnCompleteCallback(new DeepRecipesDownloadCheckPointTaskCallback(index, totalToProcess));
        checkPointTask.getIdentifier();
        if (group!= null) {
            group.addTask(checkPointTask);
        }
        else {
            checkPointTask.start();
        }
    }

    protected void fetchRecipeWithId(RSRecipe rsRecipe, TaskGroup group) {

        // Group variant used by deep sync. When offline it only broadcasts no_network with the
        // recipe id and queues nothing, so a group can finish with fewer fetches than recipes.
        String recipeId = rsRecipe.getId();
        String recipeJsonUrl = rsRecipe.getJsonLink();

        if (!RealSimpleNttcApplication.getInstance().isNetConnected()) {
            broadcastIntent("com.alralor.realsimple.nttc.downloader.no_network", "com.alralor.realsimple.nttc.extra.recipe_id", recipeId);
        }
        else {

            // An id already in this map is skipped. The map is cleared when each deep sync group
            // is built, so each recipe id is queued at most once per group.
            Task task = mDownloadRecipeWithIdTasks.get(recipeId);

            if (task == null) {
                boolean responseWithDeepContent = true;
                RecipeRequest recipeRequest = new RecipeRequest(recipeJsonUrl, "", responseWithDeepContent, null);

                task = new FetchRecipeWithIdTask(recipeRequest);
                task.registerOnCompleteCallback(new FetchRecipeWithIdTaskCallback(recipeId));

                task.getIdentifier();

                // Recorded before being queued so that a repeated id later in the same list is
                // dropped.
                mDownloadRecipeWithIdTasks.put(recipeId, task);
                // With a group the task waits for the group's start; without one it begins
                // immediately.
                if (group != null) {
                    group.addTask(task);
                } else {
                    task.start();
                }
            }
        }
    }

    /**
     * Single-recipe path used by the binder: it uses neither the dedupe map nor a group, so
     * repeated calls start repeated downloads, and results arrive through the same
     * FetchRecipeWithIdTaskCallback as the group path.
     */
    public void fetchRecipeWithId(RSRecipe rsRecipe) {

        String recipeId = rsRecipe.getId();
        String recipeJsonUrl = rsRecipe.getJsonLink();

        if (!RealSimpleNttcApplication.getInstance().isNetConnected()) {
            broadcastIntent("com.alralor.realsimple.nttc.downloader.no_network", "com.alralor.realsimple.nttc.extra.recipe_id", recipeId);
        }
        else {

            boolean responseWithDeepContent = true;
            RecipeRequest recipeRequest = new RecipeRequest(recipeJsonUrl, "", responseWithDeepContent, null);

            Task task = new FetchRecipeWithIdTask(recipeRequest);
            task.registerOnCompleteCallback(new FetchRecipeWithIdTaskCallback(recipeId));
            task.start();
        }
    }

    protected void fetchSponsoredRecipes() {
        String userPreferenceLastSuccessTimeStampKey = "lastSponsoredRecipesFetchAt";

        RecipeRequest recipeRequest = getSponsoredRecipeRequest(userPreferenceLastSuccessTimeStampKey);
        String route = getRouteForSponsoredRecipes();
        recipeRequest.setRoute(route);
        FetchSponsoredRecipesFeedTask task = null;

        // The debug resource flag swaps the network feed for a bundled asset file while keeping
        // the same request and callback.
        boolean debugSettings = getResources().getBoolean(R.bool.debug_load_sponsored_recipes);
        if (debugSettings) {
            String localFileToUse = "testdata/sponsored_recipes.json";
            task = new FetchSponsoredRecipesFeedTask(recipeRequest, getApplicationContext(), FileSystemUtils.FileLocation.ASSETS, localFileToUse);
        }
        else {
            task = new FetchSponsoredRecipesFeedTask(recipeRequest);
        }
        task.registerOnCompleteCallback(new FetchSponsoredRecipesFeedTaskCallback());

        //track task begin;
        mRecipeDownloadSessionState.sponsorRecipesDownloadStarted();

        String intentId = "com.alralor.realsimple.nttc.downloader.sponsor.recipes.started";
        broadcastIntent(intentId, "", "");
        task.start();
    }

    /**
     * Sponsored requests ask for deep content and carry the given timestamp preference key.
     */
    protected RecipeRequest getSponsoredRecipeRequest(String userPreferenceLastSuccessTimeStampKey) {
        String baseUrl = ServiceConstants.getInstance().getSponsoredRecipeBaseUrl();
        boolean responseWithDeepContent = true;

        RecipeRequest recipeRequest = new RecipeRequest(baseUrl, null, responseWithDeepContent, userPreferenceLastSuccessTimeStampKey);
        return recipeRequest;
    }

    /**
     * Returns an empty route when no previous run timestamp is stored (null and empty both count);
     * otherwise returns the since-qualifier from ServiceConstants followed by the stored value, so
     * qualifier Q and stored value T give route QT.
     */
    protected String getRouteForAllRecipes() {
        String route = "";
        String lastSuccessfulRunAt = mUserPreferences.getString("lastRecipesFetchAt");

        if (TextUtils.isEmpty(lastSuccessfulRunAt)) {
            route = "";
        }
        else {
            route = ServiceConstants.getInstance().getRecipeDynamicSinceQualifier() + lastSuccessfulRunAt;
        }
        return route;
    }

    protected String getRouteForSponsoredRecipes() {
        String route = "";
        //we just have one active set of sponsored recipes, just get it everytime.
        return route;
    }

    /**
     * Records the outcome of the shallow download in the session state and broadcasts either the
     * downloaded count or a normalised error code.
     */
    protected class FetchShallowRecipesTaskCallback extends Task.Callback<Integer> {
        protected final String TAG = FetchShallowRecipesTaskCallback.class.getSimpleName();

        public FetchShallowRecipesTaskCallback() {
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(Integer result) {
            CustomLog.d(TAG, " Data refresh: downloaded shallow recipes= " + (result == null ? "null" : result));

            //track task end;
            mRecipeDownloadSessionState.shallowRecipesDownloadCompleted(true);
            String intentId = "com.alralor.realsimple.nttc.downloader.shallow.recipes.success";
            // The Integer result is unboxed, which selects the int overload of broadcastIntent.
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", result);
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            CustomLog.e(TAG, "Data refresh: Error: " + error.getCode() + ":" + error.getMessage());
            String intentId = "";

            //track task end;
            mRecipeDownloadSessionState.shallowRecipesDownloadCompleted(false);

            // The code is normalised before the broadcast, so known network messages arrive as
            // fixed negative codes instead of the task's own code.
            int errorCode = getRecipeDownloadFailureError(error);

            intentId = "com.alralor.realsimple.nttc.downloader.shallow.recipes.failed";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.error_code", errorCode);

        }

    }

    /**
     * Maps three exact error messages to fixed codes and otherwise keeps error.getCode(). Each
     * message is compared whole and case-sensitively, so "Network Error" gives -1000 while
     * "Network Error. Please check your wi-fi" gives -1001. A null message matches none of them
     * and keeps the original code.
     */
    protected int getRecipeDownloadFailureError(Task.Error error) {
        int errorCode = error.getCode();
        if ("Recipe feed server not available".equals(error.getMessage())) {
            errorCode = -1002;
        }
        else if ("Network Error. Please check your wi-fi".equals(error.getMessage())) {
            errorCode = -1001;
        }
        else if ("Network Error".equals(error.getMessage())) {
            errorCode = -1000;
        }
        return errorCode;
    }

    /**
     * On success, clears the retrieval flag and immediately builds the sync group from the list.
     * On failure, it only clears the flag and logs, so no deep broadcast or session-state change
     * follows.
     */
    protected class DeepRecipesPendingUpdateTaskCallback extends Task.Callback<List<RSRecipe>> {
        protected final String TAG = DeepRecipesPendingUpdateTaskCallback.class.getSimpleName();

        public DeepRecipesPendingUpdateTaskCallback() {
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(List<RSRecipe> result) {
            mRecipeList = result;
            mDeepRecipeDbRetrieveStart = false;
            startSyncOfDeepRecipesPendingUpdate();
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            CustomLog.e(TAG, "Data refresh: Error: " + error.getCode() + ":" + error.getMessage());
            mDeepRecipeDbRetrieveStart = false;
        }
    }

    /**
     * Builds one TaskGroup for the whole pending list, with one fetch per recipe (repeats and
     * offline cases skipped) and a checkpoint at indexes 10, 20 and so on. Example: 25 recipes
     * queue checkpoints 10:25 and 20:25, placed after the 11th and 21st fetch.
     */
    protected void startSyncOfDeepRecipesPendingUpdate() {

        List<RSRecipe> list = mRecipeList;
        // Cleared here so that deduplication applies within one sync and not across syncs.
        mDownloadRecipeWithIdTasks.clear();
        TaskGroup taskGroup = new TaskGroup();
        // The group identifier is the value tracked in mActiveTasks.
        String taskId = taskGroup.getIdentifier();

        String intentId = "com.alralor.realsimple.nttc.downloader.deep.recipes.started";
        broadcastIntent(intentId, null, "");

        int index = 0;
        if (list != null) {
            int size = list.size();
            CustomLog.i(TAG,"Data refresh starting fetchDeepRecipes() for " + size + " recipes");
            for (index = 0; index < size; index++) {
                RSRecipe rsRecipe = list.get(index);

                fetchRecipeWithId(rsRecipe, taskGroup);

                // a checkpoint task after every 10 recipes
                if ((index > 0) && (index % 10 == 0)) {
                    // The checkpoint is added even when this index's fetch was skipped, so its
                    // count reflects the position in the list rather than the downloads made.
                    addDeepRecipeCheckpoint(index, size, taskGroup);
                    mCheckpointSentAdded = true;
                }
            }
        }

        // After the loop, index equals the list size, or 0 when the list is null, and it becomes
        // the count reported on success.
        mActiveTasks.add(taskId);
        // Both callbacks go on the same group: one maintains mActiveTasks, the other deletes
        // unpublished recipes and sends the final broadcast; the group starts only after both are
        // attached.
        taskGroup.registerOnCompleteCallback(new TaskCompletionCallback(taskId));
        taskGroup.registerOnCompleteCallback(new SyncDeepRecipesTaskCallback(index));

        // The started state is recorded after all tasks are queued and just before the group
        // starts.
        mRecipeDownloadSessionState.syncDeepRecipesDownloadStarted();

        taskGroup.start();
    }

    /**
     * Same pattern as the shallow callback, applied to the sponsored feed: records the outcome in
     * the session state and broadcasts the sponsor count or a normalised error code.
     */
    protected class FetchSponsoredRecipesFeedTaskCallback extends Task.Callback<Integer> {
        protected final String TAG = FetchSponsoredRecipesFeedTaskCallback.class.getSimpleName();

        public FetchSponsoredRecipesFeedTaskCallback() {
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(Integer sponsorsCount) {
            CustomLog.d(TAG, " Data refresh: downloaded sponsored recipes for = " + (sponsorsCount == null ? "null" : (sponsorsCount + " sponsors")));
            String intentId = "";
            mRecipeDownloadSessionState.sponsorRecipesDownloadCompleted(true);
            intentId = "com.alralor.realsimple.nttc.downloader.sponsor.recipes.success";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", sponsorsCount);
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            CustomLog.e(TAG, "Data refresh: Error: " + error.getCode() + ":" + error.getMessage());

            mRecipeDownloadSessionState.sponsorRecipesDownloadCompleted(false);

            String intentId = "";
            int errorCode = getRecipeDownloadFailureError(error);

            intentId = "com.alralor.realsimple.nttc.downloader.sponsor.recipes.failed";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.error_code", errorCode);
        }
    }

    protected class FetchPdpSettingsTaskCallback extends Task.Callback<PdpSettings> {

        protected final String TAG = FetchPdpSettingsTaskCallback.class.getSimpleName();

        public FetchPdpSettingsTaskCallback() {
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(PdpSettings result) {
            CustomLog.d(TAG, " Data refresh: downloaded pdp settings");

            String intentId = "";

            // A null result is treated as a failure and broadcast with an empty string under the
            // result-count key.
            if (result == null) {
                mRecipeDownloadSessionState.pdpSettingsDownloadCompleted(false);
                intentId = "com.alralor.realsimple.nttc.downloader.pdp.settings.failed";
                broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", "");
            }
            else {
                mRecipeDownloadSessionState.pdpSettingsDownloadCompleted(true);

                PdpSettingsHelper helper = new PdpSettingsHelper();
                // Settings are loaded into the service constants first, then the helper is told
                // that server settings arrived, together with the current signed-in state.
                helper.loadServiceConstants(mApplication.getApplicationContext(), result);
                helper.didLoadServerSettings(mApplication.getApplicationContext(), mApplication.isSignedIn());

                intentId = "com.alralor.realsimple.nttc.downloader.pdp.settings.success";
                broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", 1);
            }
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            // The session state is marked failed, but if a cached settings file can be read, the
            // success broadcast with count 1 is still sent; in the no-cache case the raw task code
            // is sent without normalisation.
            CustomLog.e(TAG, "Data refresh: Error: " + error.getCode() + ":" + error.getMessage());

            mRecipeDownloadSessionState.pdpSettingsDownloadCompleted(false);
            PdpSettings result = loadSettingsFromCache();

            if (result == null) {
                String intentId = "com.alralor.realsimple.nttc.downloader.pdp.settings.failed";
                broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.error_code", error.getCode());
            }
            else {
                String intentId = "com.alralor.realsimple.nttc.downloader.pdp.settings.success";
                broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", 1);
            }

        }
    }

    /**
     * Reads the saved settings for the current signed-in state; null means no usable cache.
     */
    private PdpSettings loadSettingsFromCache() {
        boolean signedIn = mApplication.isSignedIn();
        PdpSettings result = FetchPdpSettingsTask.readSettingsFromCachedFile(getApplicationContext(), signedIn);
        return result;
    }

    /**
     * Reports progress as an "index:total" string extra; success and failure send the same
     * broadcast, so receivers see every checkpoint either way.
     */
    protected class DeepRecipesDownloadCheckPointTaskCallback extends Task.Callback<Integer> {
        protected final String TAG = DeepRecipesDownloadCheckPointTaskCallback.class.getSimpleName();
        protected int mCheckPointRecipesCount;
        protected int mTotalRecipesCount;

        public DeepRecipesDownloadCheckPointTaskCallback(int checkpointCount, int totalCount) {
            mCheckPointRecipesCount = checkpointCount;
            mTotalRecipesCount = totalCount;
        }

        @Override
        public void onTaskProgress(Integer progress) {}

        @Override
        public void onTaskSuccess(Integer result) {
            String intentId = "com.alralor.realsimple.nttc.downloader.deep.recipes.checkpoint";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", "" + mCheckPointRecipesCount + ":" + mTotalRecipesCount);
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            CustomLog.e(TAG, "Data refresh: error: " + error.getCode() + ":" + error.getMessage());
            String intentId = "com.alralor.realsimple.nttc.downloader.deep.recipes.checkpoint";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", "" + mCheckPointRecipesCount + ":" + mTotalRecipesCount);

        }

    }

    /**
     * Per-recipe callback shared by the group and single fetch paths; the result is treated as a
     * row count, and zero is logged as a warning but still broadcast as success.
     */
    protected class FetchRecipeWithIdTaskCallback extends Task.Callback<Integer> {
        protected final String TAG = FetchRecipeWithIdTaskCallback.class.getSimpleName();
        protected FetchRecipeWithIdTaskCallback mTask = null;
        protected String mRecipeId;

        public FetchRecipeWithIdTaskCallback(String recipeId) {
            mRecipeId = recipeId;
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(Integer result) {
            String intentId;

            intentId = ".deep.single.recipes.success";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.result_count", result);

            if (result > 0) {
                CustomLog.v(TAG,"Data refresh: retrieved recipeId= " + mRecipeId);
            }
            else {
                CustomLog.w(TAG,"Data refresh: retrieved recipeId= " + mRecipeId + " success callback was invoked, but rowCount returned is zero");
            }
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {

            int errorCode = getRecipeDownloadFailureError(error);

            String intentId = ".deep.sinle.recipes.failure";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.error_code", errorCode);

            CustomLog.e(TAG,"Data refresh: retrieve recipe= " + mRecipeId + " " + errorCode + ":" + error.getMessage());

        }

    }

    /**
     * String-extra overload: the extra is attached only when the key is non-empty, so a null or
     * empty key sends a bare action. Delivery stays in-process through LocalBroadcastManager.
     */
    protected void broadcastIntent(String intentId, String resultCountToken, String resultCount) {
        Intent intent = new Intent(intentId);
        if (!TextUtils.isEmpty(resultCountToken)) {
            intent.putExtra(resultCountToken, resultCount);
        }
        CustomLog.v(TAG, "broadcastIntent 1: " + intentId);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Int-extra overload with the same empty-key rule; Integer arguments from the callbacks unbox
     * into this one.
     */
    protected void broadcastIntent(String intentId, String resultCountToken, int resultCount) {
        Intent intent = new Intent(intentId);
        if (!TextUtils.isEmpty(resultCountToken)) {
            intent.putExtra(resultCountToken, resultCount);
        }
        CustomLog.v(TAG, "broadcastIntent 2: " + intentId);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs once the whole deep-sync group completes, carrying the list size as the count to
     * report.
     */
    protected class SyncDeepRecipesTaskCallback extends Task.Callback<Object> {
        protected final String TAG = SyncDeepRecipesTaskCallback.class.getSimpleName();
        protected int mExpectedRecipesCount;

        public SyncDeepRecipesTaskCallback(int expectedRecipesCount) {
            mExpectedRecipesCount = expectedRecipesCount;
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(Object result) {
            // The batch-retrieved and completed flags are set only if the delete does not throw;
            // on an exception they stay unchanged, yet the success broadcast below is still sent.
            try {
                int deletedRows =  mRecipeDao.deleteUnpublishedRecipes();
                CustomLog.d(TAG,"Data refresh: delete " +
                        "completed for " + deletedRows + " recipes");
                mRecipeDownloadSessionState.setDeepRecipesBatchRetrieved(true);
                mRecipeDownloadSessionState.syncDeepRecipesDownloadCompleted(true);
            }
            catch (Exception ex) {
                CustomLog.w(TAG,"Data refresh: Deep Recipes downloaded but there was error deleting unpublished recipes");
            }
            // Reports mExpectedRecipesCount, which is the list size from the sync and not the
            // number of recipes actually fetched.
            broadcastIntent("com.alralor.realsimple.nttc.downloader.deep.recipes.success", "com.alralor.realsimple.nttc.extra.result_count", mExpectedRecipesCount);

        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            CustomLog.e(TAG, "Data refresh: error: " + error.getCode() + ":" + error.getMessage());
            mRecipeDownloadSessionState.syncDeepRecipesDownloadCompleted(false);
            int errorCode = getRecipeDownloadFailureError(error);
            String intentId = "com.alralor.realsimple.nttc.downloader.deep.recipes.failed";
            broadcastIntent(intentId, "com.alralor.realsimple.nttc.extra.error_code", errorCode);
        }
    }

    /**
     * Removes the group identifier from mActiveTasks on either outcome, so the list holds only
     * groups that have not yet finished.
     */
    protected class TaskCompletionCallback extends Task.Callback<Object> {

        protected String mTaskIdentifier;

        TaskCompletionCallback(String identifier) {
            mTaskIdentifier = identifier;
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(Object successObj) {
            mActiveTasks.remove(mTaskIdentifier);
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            mActiveTasks.remove(mTaskIdentifier);
        }
    }

    /**
     * Binder returned by onBind; each method forwards to one fetch method and returns without a
     * result, and outcomes reach callers only as local broadcasts. getDeepRecipes produces no
     * broadcast when the in-progress guard skips it.
     */
    public class RecipeDownloadServiceBinder extends Binder {
        public void getPdpSettings() {
            fetchPdpSettings();
        }

        public void getSponsoredRecipes() {
            fetchSponsoredRecipes();
        }

        public void getShallowRecipes() {
            fetchShallowRecipes();
        }

        public void getDeepRecipes() {
            fetchDeepRecipes();
        }

        public void getDeepSingleRecipe(RSRecipe rsRecipe) {
            fetchRecipeWithId(rsRecipe);
        }
    }

}
