/*
 * Base Android activity that drives a chained background refresh of recipe data and community
 * favorites and ratings, and the in-app subscription and account-linking flow that follows a store
 * purchase. On start it registers one local broadcast receiver for every download action and binds
 * RecipeDownloadService. Each success or failure broadcast calls the next binder or
 * CommunityHelper step, so the steps run in a fixed order: settings, shallow, sponsored and deep
 * recipes, then bookmarks and ratings for signed-in users. The first failure intent of a cycle is
 * kept in mFailureIntent and reported when the chain ends. Purchase controller callbacks save the
 * purchase in user preferences, then dialogs lead to creating or signing in a Lucie account, and
 * AuthCallback and FindProfileCallback complete the sign-in. onStop unregisters the receiver,
 * unbinds the service and closes the billing controller.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants.InAppStore;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants.SubscriptionType;
import com.alralor.realsimple.nttc.inapp.common.PurchaseControllerInterface;
import com.alralor.realsimple.nttc.inapp.common.PurchaseListenerInterface;
import com.alralor.realsimple.nttc.inapp.controller.GooglePurchaseController;
import com.alralor.realsimple.nttc.inapp.controller.GooglePurchaseSetupException;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.RegistrationService;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadService;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.service.util.CommunityHelper;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.OSUtils;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.appratings.AppRatingsController;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.gcm.GCMIntentService;
import com.alralor.sdk.lucie.concurrent.Task;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.alralor.sdk.util.NetworkUtils;
import com.alralor.sdk.util.PasswordValidator;

import java.net.HttpURLConnection;
import java.util.Calendar;

public class BaseActivity extends ActionBarActivity
implements DialogInterface.OnClickListener, PurchaseListenerInterface
{
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Read from the application singleton during field initialization, so
     * RealSimpleNttcApplication.getInstance() must already return the instance before any activity
     * is constructed; mUserPreferences below depends on it in turn.
     */
    protected RealSimpleNttcApplication mApplication = RealSimpleNttcApplication.getInstance();

	protected IUserPreferences mUserPreferences = mApplication.getUserPreferences();
	
	/**
	 * Result code used by finishWithResult. It starts at 0, which equals Activity.RESULT_CANCELED,
	 * so unless a flow sets it the activity closes without putting any result.
	 */
	protected int mActivityResultResponseCode = 0;

    /**
     * Holds the first failure broadcast of the current download chain. Each failure handler stores
     * its intent only when this is null, so a later failure never overwrites an earlier one. It is
     * reported and cleared when ratings finish, or reported when deep recipes end for a signed-out
     * user.
     */
    protected Intent mFailureIntent = null;

    /**
     * Lets a signed-out user's first deep-recipe failure pass without a message;
     * onDeepRecipesDownLoadFailure reports the stored failure only after this has been set to
     * false.
     */
    protected boolean mFirstFailure = true;
	/**
	 * Set in onServiceConnected and nulled on disconnect. Every chain step calls through it, so a
	 * broadcast handled while it is null throws inside the receiver, where the exception is only
	 * logged.
	 */
	protected RecipeDownloadService.RecipeDownloadServiceBinder mDownloadServiceBinder ;

    protected ServiceConnection mDownloadServiceConnection = null;
    /**
     * Cleared in onRecipeDownloadServiceConnected when the binder arrives.
     */
    protected boolean mDownloadPendingForServiceBinder = false;

    /**
     * Tracks which refresh steps are done. It is created in onCreate from the saved bundle and
     * written back in onSaveInstanceState, so the step flags follow the activity across
     * recreation.
     */
    protected RecipeDownloadSessionState mRecipeDownloadSessionState = null;

	/**
	 * True while the full-screen progress bar is up; dispatchTouchEvent swallows every touch while
	 * it is set.
	 */
	protected boolean mDisplayBlocked = false;
		
	protected PurchaseControllerInterface mInAppPurchaseController;
	/**
	 * Chosen per purchase in startPurchase; storeFlowCompleteListener finishes the activity with
	 * RESULT_OK only when it is true.
	 */
	protected boolean mCloseActivityAfterSubscriptionRestore = false;

	protected Animation rotation;

    /**
     * Set by onSignInSuccess when the user stays on screen, so the next ratings callback fetches
     * deep recipes again for the new account instead of ending the chain.
     */
    protected boolean mLoginNotificationReceived = false;
    /**
     * Latest current count from a deep-recipe checkpoint; reset to 0 when the deep download
     * starts.
     */
    protected int mDeepRecipesCheckPointTotal = 0;
    protected boolean mBackgroundUpdateMessageShown = false;
    protected boolean mDeepLinkInvoked = false;
    /**
     * Extras of the launching intent, kept only when checkDeepLinkInvoke finds the deep-navigation
     * flag.
     */
    protected Bundle mDeepLinkBundle = null;

    protected ActionBar mActionBar;
    protected Menu mOptionsMenu;

    protected String mUsername;
    protected EditText mAccountUsernameField;
    protected EditText mAccountPasswordField;
    protected CustomTextView mInvalidPasswordFormat;
    protected AlertDialog mAccountDialog;

    /**
     * Overlay, bar and container are optional views that a layout may supply. The show and hide
     * methods null-check each one, except showProgressBar(String), which needs
     * mProgressBarContainer.
     */
    protected LinearLayout mTransparentOverlay;
	protected ProgressBar mProgressBar;
	protected RelativeLayout mProgressBarContainer;
    /**
     * Modal dialog driven by setLoading and by the purchase controller's onBlockUI; AuthCallback
     * also updates its message while sign-in continues.
     */
    protected ProgressDialog mProgressDialog;

    protected LocalBroadcastManager mLocalBroadcastManager = null;
    protected BroadcastReceiver mDownloadServiceReceiver = null;
    protected Intent mOrigIntent;

    protected AppRatingsController mAppRatingsController;

    @SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set, so this comes first.
		// FEATURE_PROGRESS provides the progress bar that setSupportProgress and
		// setSupportProgressBarVisibility drive.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);

		CustomLog.d(TAG, getMyClassname() + ":onCreate()");

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        mActionBar = getSupportActionBar();

        // Passes the saved bundle so the session state can pick up the step flags that
        // onSaveInstanceState wrote; on a fresh start the bundle is null.
        mRecipeDownloadSessionState = RecipeDownloadSessionState.getInstance(savedInstanceState);

        // One progress dialog per activity, reused by every setLoading call; a touch outside it
        // cancels it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(true);

        // Rotation animation for mProgressBar. It loops until hideProgressBar clears it.
        rotation = AnimationUtils.loadAnimation(this, 2130968590);
        rotation.setRepeatCount(Animation.INFINITE);

        mOrigIntent = this.getIntent();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		CustomLog.d(TAG, getMyClassname() + ":onStart()");

        // The menu is refreshed, then receivers are registered before the service is bound, so
        // broadcasts sent once the service connects reach this activity.
        setupLoginConditionalViewItems(false);
        setupBroadcastReceivers(true);
        // Offline, no service is bound. endDownLoad runs with an empty intent, so its error code
        // is 0: with cached recipes the user gets the network-required notice, and without them
        // the dialog with the default message.
        if(mApplication.isNetConnected())
        {
            startDownloadService();
        }
        else
        {
            endDownLoad(new Intent());
        }
	}

    protected void startDownloadService()
    {
        // A fresh connection is created on every call. onStop unbinds and nulls it, and
        // onNetworkConnected reads null as not bound. The billing controller is set up here too,
        // so purchases are only prepared once a network was available at start or later.
        mDownloadServiceConnection = createDownloadServiceConnection();
        Intent recipeDownloadServiceIntent = new Intent(getApplicationContext(), RecipeDownloadService.class);
        bindService(recipeDownloadServiceIntent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
        setupInAppPurchase();
    }

    @Override
	public void onResume()
	{
		super.onResume();

		CustomLog.d(TAG, getMyClassname() + ":onResume()");

        TrackingHelper.startTracking(this);
    }
	
	@Override
	public void onPause()
	{
		super.onPause();

		CustomLog.d(TAG, getMyClassname() + ":onPause()");

        // Stop tracking
        TrackingHelper.stopTracking();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

        CustomLog.d(TAG, getMyClassname() + ":onStop()");
		// Close any open Alert Dialogs
		MessageHelper.closeDialog();

        // The receiver created in onStart is unregistered before unbinding, so no download
        // callback reaches the activity after it stops.
        setupBroadcastReceivers(false);

		//Close downloadservice
        if(mDownloadServiceConnection != null)
        {
            try
            {
                // Nulling the connection lets a later onStart or network broadcast bind again; an
                // unbind failure leaves it set and is only logged.
                unbindService(mDownloadServiceConnection);
                mDownloadServiceConnection = null;
                CustomLog.d(TAG, getMyClassname() + ":unbindService for mDownloadServiceConnection");
            }
            catch (Exception ignore)
            {
                CustomLog.e(TAG, getMyClassname() + " unbindService mDownloadServiceConnection error: " + ignore.getMessage());
            }
        }

        //Close store billing connection
        if(mInAppPurchaseController != null)
        {
            // The controller is closed and dropped on every stop; startDownloadService or
            // startPurchase create a new one.
            mInAppPurchaseController.close();
            mInAppPurchaseController = null;
        }
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();

        CustomLog.d(TAG, getMyClassname() + ":onDestroy()");
	}

    @TargetApi(11)
    @Override
	public boolean onCreateOptionsMenu(Menu aMenu)
    {
        // Kept so setupLoginConditionalMenuItems can update the sign-out item later; until this
        // runs the field is null and that method does nothing.
        mOptionsMenu = aMenu;

        MenuInflater aMenuInflater;

        aMenuInflater = getMenuInflater();
        // Inflates a menu resource that must contain the sign-out item;
        // setupLoginConditionalMenuItems then shows or hides it for the current sign-in state.
        aMenuInflater.inflate(2131689473, aMenu);

        setupLoginConditionalMenuItems();

        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem)
	{
        // Handled items return true; unknown ones return the superclass result.
        boolean result = true;

        Bundle args = new Bundle();

        switch (aMenuItem.getItemId())
        {
            // Home is delegated to onHomePressed, which does nothing here.
            case android.R.id.home:
                onHomePressed();
                break;
            case R.id.info_privacy_policy:
                showInfoUrl(args);
                break;
            case R.id.info_tos:
                TrackingHelper.trackRegistrationEvent("info-terms-of-service");
                // Web pages opened from the menu hide their own info button; the settings screen
                // is the only destination here that gets it.
                args.putBoolean("extra.show_info_button", false);
                RegistrationNavigationUtil.startWebPageWithUrl(
                        getResources().getString(2131558694), args, this);
                break;
            case R.id.info_customer_service:
                TrackingHelper.trackRegistrationEvent("info-customer-service");
                args.putBoolean("extra.show_info_button", false);
                RegistrationNavigationUtil.startWebPageWithUrl(
                        getResources().getString(2131558473), args, this);
                break;
            case R.id.settings:
                args.putBoolean("extra.show_info_button", true);
                // Settings is started with the LOGOUT request code so the result that comes back
                // can be recognised.
                args.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.LOGOUT.getValue());
                NavigationUtil.startSettingsActivity(this, args);
                break;
            case R.id.registration_signout:
                signout(args);
                break;
        	default:
                result = super.onOptionsItemSelected(aMenuItem);
        	    break;
        }

        return result;
	}

    protected void signout(Bundle args){
        // Reset the RecipeDownloadService session state just in case we have a new user
        mRecipeDownloadSessionState.resetRecipesDownloadState();

        // Do the normal NTTC sign out
        NavigationUtil.signOut(this, args);

        onSignOut();
    }

    public void onSignOut(){
        // Do nothing
    }

    /**
     * Privacy policy page: the event is tracked, then the page opens without an info button.
     * Callers pass the bundle so they can add extras first.
     */
    protected void showInfoUrl(Bundle args){
        TrackingHelper.trackRegistrationEvent("info-privacy-policy");
        args.putBoolean("extra.show_info_button", false);
        RegistrationNavigationUtil.startWebPageWithUrl(getResources().getString(2131558599), args, this);
    }

	@Override
    public void onBackPressed()
    {
        super.onBackPressed();

        CustomLog.d(TAG, getMyClassname() + ":onBackPressed()");
    }

    @Override
    protected void onPostResume ()
    {
        super.onPostResume();

        CustomLog.d(TAG, getMyClassname() + ":onPostResume()");
    }

    @Override
    protected void onResumeFragments ()
    {
        super.onResumeFragments();

        CustomLog.d(TAG, getMyClassname() + ":onResumeFragments()");
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the download session state is added to the bundle; the field is null only if
        // onCreate has not run.
        if(mRecipeDownloadSessionState != null){
            mRecipeDownloadSessionState.saveInstanceState(outState);
        }

        CustomLog.d(TAG, getMyClassname() + ":onSaveInstanceState()");
	}

    @Override
	protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);

        CustomLog.d(TAG, getMyClassname() + ":onNewIntent()");
    }

    @Override
	public void onLowMemory()
    {
        super.onLowMemory();

        CustomLog.d(TAG, getMyClassname() + ":onLowMemory()");
    }

    @Override
    public void onAttachFragment (Fragment fragment)
    {
        super.onAttachFragment(fragment);

        CustomLog.d(TAG, getMyClassname() + ":onAttachFragment()");
    }
    
    @Override
    public void startActivityFromFragment (Fragment fragment, Intent intent, int requestCode)
    {
        super.startActivityFromFragment(fragment, intent, requestCode);

        CustomLog.d(TAG, getMyClassname() + ":startActivityFromFragment()");
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        CustomLog.d(TAG, getMyClassname() + ":onRestoreInstanceState()");
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        CustomLog.d(TAG, getMyClassname() + ":onPostCreate()");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        CustomLog.d(TAG, getMyClassname() + ":onRestart()");
    }

    @Override
    public void onAttachFragment (android.app.Fragment fragment)
    {
        super.onAttachFragment(fragment);

        CustomLog.d(TAG, getMyClassname() + ":onAttachFragment()");
    }

    /**
     * End of a community refresh. If the session state says the download cycle did not succeed for
     * the current sign-in state, the whole chain restarts from the settings step with the blocking
     * progress bar shown; otherwise all progress indicators stay hidden.
     */
    protected void onFavoritesRefreshedFromCommunity(boolean propagateToChildren)
    {
        hideProgressBar();
        hideProgressBarInActionBar();
        if(! mRecipeDownloadSessionState.isDownloadCycleSuccess(mApplication.isSignedIn())){
            showProgressBar(getResources().getString(2131558615));
            mDownloadServiceBinder.getPdpSettings();
        }
    }

    /**
     * Hook for refreshing sign-in dependent UI; here it only updates the menu.
     */
    protected void setupLoginConditionalViewItems(boolean propagateToChildren)
    {
        setupLoginConditionalMenuItems();
    }

	protected void setupLoginConditionalMenuItems()
	{
	    // Guard against updating non existent menu items.
	    if (mOptionsMenu != null)
	    {
	        try
	        {
                // findItem returns null when the inflated menu lacks this id; the
                // NullPointerException that follows is caught and logged below instead of
                // crashing.
                MenuItem aMenuItem = mOptionsMenu.findItem(R.id.registration_signout);

                if (mApplication.isSignedIn())
                {
                    aMenuItem.setVisible(true);
                }
                else
                {
                    aMenuItem.setVisible(false);
                }
	        }
	        catch(NullPointerException enpe)
	        {
	            CustomLog.w(TAG, getMyClassname() + ": Error loading options menu...");
	        }
	    }
	}

    protected void onHomePressed()
    {
        // Do nothing. Child classes may override.
    }

    public void setLoading(boolean loading)
    {
        setLoading(loading, "Loading...");
    }

    /**
     * Shows or hides mProgressDialog. The message is replaced on every call, even when visibility
     * does not change. Show is skipped when the dialog is already showing and dismiss when it is
     * already hidden, so repeated calls do not stack dialogs. BadTokenException, thrown when the
     * window is no longer valid, is logged instead.
     */
    public void setLoading(boolean loading, String message)
    {
        if(mProgressDialog != null)
        {
        	mProgressDialog.setMessage(message);
            try
            {
                if (loading && !mProgressDialog.isShowing())
                {
                    mProgressDialog.show();
                }
                else if (!loading && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
            }
            catch (WindowManager.BadTokenException e)
            {
            	CustomLog.w(TAG, getMyClassname() + ": Progress dialog error: " + e.toString());
            }
        }
    }

    /**
     * Needs mProgressBarContainer to be set, since its message view is looked up without a null
     * check; the text is set before the bar is shown.
     */
    protected void showProgressBar(String message)
	{
		TextView messageTextView = (TextView) mProgressBarContainer.findViewById(R.id.progress_bar_message);
		CustomLog.d(TAG, getMyClassname() + ":showProgressBar: " + message);
		messageTextView.setText(message);
		showProgressBar();
	}

	/**
	 * Blocks touches first through mDisplayBlocked, then shows bar, container and overlay, each
	 * only if present, and starts the looping rotation.
	 */
	protected void showProgressBar()
	{
		CustomLog.d(TAG, getMyClassname() + ":showProgressBar");
        mDisplayBlocked = true;
		if(mProgressBar != null)
		{
			if(mProgressBar.getVisibility() != View.VISIBLE)
			{
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		
		if(mProgressBarContainer != null)
		{
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}


        if(mTransparentOverlay != null)
        {
            mTransparentOverlay.setVisibility(View.VISIBLE);
        }

		if(mProgressBar != null)
		{
			mProgressBar.startAnimation(rotation);
		}
	}

    /**
     * Shows the window progress bar at the stored checkpoint count; later checkpoints replace that
     * with the scaled value from updateProgressBarInActionBar.
     */
    protected void showProgressBarInActionBar(){
        CustomLog.d(TAG, getMyClassname() + ":showProgressBarInActionBar");
        setSupportProgress(mDeepRecipesCheckPointTotal);
        setSupportProgressBarVisibility(true);
    }

    protected void hideProgressBarInActionBar(){
        CustomLog.d(TAG, getMyClassname() + ":hideProgressBarInActionBar");
        setSupportProgressBarVisibility(false);
    }

    /**
     * Scales current of total to the window progress range of 0 to 10000. Example: 120 of 480
     * gives 120*10000/480 = 2500, a quarter. The long cast keeps currentCount*10000 from
     * overflowing int for large counts. A total of 0 or less uses 10000 as divisor, so progress
     * then equals currentCount.
     */
    protected void updateProgressBarInActionBar(int currentCount, int totalCount){
        int max = (totalCount > 0) ? totalCount : 10000;
        int progress = (int) ((long) currentCount * 10000 / max);
        setSupportProgress(progress);
    }

    /**
     * Reverse of showProgressBar: it stops the animation, hides container and overlay and unblocks
     * touches. The bar keeps its own visibility; only the container is hidden.
     */
    protected void hideProgressBar()
	{
		CustomLog.d(TAG, getMyClassname() + ":hideProgressBar");
        if(mProgressBar != null)
        {
            mProgressBar.clearAnimation();
        }
		if(mProgressBarContainer != null)
		{
			mProgressBarContainer.setVisibility(View.GONE);
		}

        if(mTransparentOverlay != null)
        {
            mTransparentOverlay.setVisibility(View.GONE);
        }

        mDisplayBlocked = false;
	}

    protected BroadcastReceiver createDownloadBroadCastReceiver()
    {
        // One receiver handles every download and community action and maps each action string to
        // its protected handler. Any exception from a handler, such as a call through a null
        // mDownloadServiceBinder, is caught and logged, so a failed step stops the chain without
        // crashing the activity.
        BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    String action = intent.getAction();
                    if ("com.alralor.realsimple.nttc.downloader.no_network".equals(action))
                    {
                        onNoNetwork(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.network_connected".equals(action))
                    {
                        onNetworkConnected(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.started".equals(action))
                    {
                        onPdpSettingsDownLoadStart(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.success".equals(action))
                    {
                        onPdpSettingsDownLoadSuccess(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.failed".equals(action))
                    {
                        onPdpSettingsDownLoadFailure(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.shallow.recipes.started".equals(action))
                    {
                        onShallowRecipesDownLoadStart(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.shallow.recipes.success".equals(action))
                    {
                        onShallowRecipesDownLoadSuccess(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.shallow.recipes.failed".equals(action))
                    {
                        onShallowRecipesDownLoadFailure(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.deep.recipes.started".equals(action))
                    {
                        onDeepRecipesDownLoadStart(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.deep.recipes.success".equals(action))
                    {
                        onDeepRecipesDownLoadSuccess(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.deep.recipes.failed".equals(action))
                    {
                        onDeepRecipesDownLoadFailure(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.deep.recipes.checkpoint".equals(action))
                    {
                        onDeepRecipesDownLoadCheckpoint(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.sponsor.recipes.started".equals(action))
                    {
                        onSponsoredRecipesDownLoadStart(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.sponsor.recipes.success".equals(action))
                    {
                        onSponsoredRecipesDownLoadSuccess(intent);
                    }
                    else if ("com.alralor.realsimple.nttc.downloader.sponsor.recipes.failed".equals(action))
                    {
                        onSponsoredRecipesDownLoadFailure(intent);
                    }
                    else if ("community.favorites.started".equals(action))
                    {
                        onFavoritesDownLoadStart(intent);
                    }
                    else if ("community.favorites.success".equals(action))
                    {
                        onFavoritesDownLoadSuccess(intent);
                    }
                    else if ("community.favorites.failed".equals(action))
                    {
                        onFavoritesDownLoadFailure(intent);
                    }
                    else if ("community.ratings.started".equals(action))
                    {
                        onRatingsDownLoadStart(intent);
                    }
                    else if ("community.ratings.success".equals(action))
                    {
                        onRatingsDownLoadSuccess(intent);
                    }
                    else if ("community.ratings.failed".equals(action))
                    {
                        onRatingsDownLoadFailure(intent);
                    }
                }
                catch(Exception ignore)
                {
                    CustomLog.w(TAG, "onReceive has error " + ignore.getMessage() );
                }
            }
        };

        return downloadServiceReceiver;
    }

    protected void setupBroadcastReceivers(boolean register)
    {
        CustomLog.d(TAG, getMyClassname() + ": setupBroadcastReceivers: " + register);

        if(register)
        {
            // A new receiver replaces the field on each registration, so calls must alternate
            // register and unregister; registering twice would leave the earlier receiver
            // registered with no reference left to remove it.
            mDownloadServiceReceiver = createDownloadBroadCastReceiver();

            // Each action is registered with its own single-action IntentFilter on the same
            // receiver; this list must match the actions tested in
            // createDownloadBroadCastReceiver.
            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.no_network"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.network_connected"));


            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.failed"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.shallow.recipes.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.shallow.recipes.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.shallow.recipes.failed"));


            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.deep.recipes.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.deep.recipes.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.deep.recipes.failed"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.deep.recipes.checkpoint"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.sponsor.recipes.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.sponsor.recipes.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("com.alralor.realsimple.nttc.downloader.sponsor.recipes.failed"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.favorites.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.favorites.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.favorites.failed"));


            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.ratings.started"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.ratings.success"));

            mLocalBroadcastManager.registerReceiver(mDownloadServiceReceiver,
                    new IntentFilter("community.ratings.failed"));

            CustomLog.d(TAG, getMyClassname() + ": BroadcastReceiver mDownloadServiceReceiver registered for data refresh");
        }
        else
        {
            try
            {
                // Unregistering removes the receiver from all its filters at once; if it was never
                // registered the exception is logged and ignored.
                mLocalBroadcastManager.unregisterReceiver(mDownloadServiceReceiver);

                CustomLog.d(TAG, getMyClassname() + ": BroadcastReceiver mLocalBroadcastReceiver unregisterReceiver success for data refresh");
            }
            catch(Exception e)
            {
                CustomLog.w(TAG, getMyClassname() + ": BroadcastReceiver mLocalBroadcastReceiver unregisterReceiver for data refresh failed: " + e.getMessage());
            }
        }
    }
    
    /**
     * Reports a stored failure through endDownLoad unless its intent carries the cancelled extra
     * set to true; a missing extra counts as not cancelled.
     */
    protected void downloadFailureHandler(Intent intent)
    {
	    boolean cancelled = intent.getBooleanExtra("com.alralor.realsimple.nttc.extra.cancelled", false);
	    
	    if(! cancelled)
	    {
		    endDownLoad(intent);
	    }
    }

    /**
     * True only when the recipe table has at least one row. Either SQLException type is printed
     * and leaves the result false, so a database error is treated as no cached recipes.
     */
    protected boolean cachedRecipesExist(){
        boolean result = false;
        try
        {
            long count = mApplication.getDatabaseHelper().getRecipeDao().countOf();
            if(count > 0){
                result  = true;
            }else{
                result  = false;
            }

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ends the chain as a failure, using this broadcast's error code.
     */
    protected void onNoNetwork(Intent intent){

        endDownLoad(intent);
    }

    /**
     * Deep recipes are the last server step, so both progress indicators are hidden here.
     */
    protected void deepRecipesDownLoadEnd(){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: deepRecipesDownLoadEnd: ");
        hideProgressBar();
        hideProgressBarInActionBar();
    }

    /**
     * Ends a download with feedback chosen by whether recipes are cached. With cached data the
     * user keeps working: error -1001 shows a short toast, and any other code only warns when the
     * network is unreachable. Without cached data a dialog appears whose message depends on the
     * code, and because this activity is its click listener, any button press closes the activity.
     */
    protected void endDownLoad(Intent intent){
        boolean cachedRecipesExist = cachedRecipesExist();
        Resources res = getResources();
        hideProgressBar();
        hideProgressBarInActionBar();
        int errorType = intent.getIntExtra("com.alralor.realsimple.nttc.extra.error_code", 0);

        if(cachedRecipesExist){
            if(errorType == -1001){
                MessageHelper.showToastShort(this, 2131558593);
            }else{
                boolean hasNetworkConnection = NetworkUtils.isNetworkReachable(this);
                if(!hasNetworkConnection){
                    MessageHelper.showNetworkRequiredShortMessage(this);
                }
            }

        }else{
            String title = res.getString(2131558474);
            String message = res.getString(2131558475);

            String serverDownMessage = null;
            // Codes -1002, -1001 and -1000 each pick their own message; any other code is reset to
            // 0 before being passed to MessageHelper.show with the default message. For -1002 the
            // text comes from ServiceConstants, falling back to a string resource when empty.
            switch(errorType)
            {

                case -1002:
                    serverDownMessage = ServiceConstants.getInstance().getServerDownMessage();
                    if(TextUtils.isEmpty(serverDownMessage)){
                        serverDownMessage = getResources().getString(2131558669);
                    }
                    message = serverDownMessage;
                    break;
                case -1001:
                    message = res.getString(2131558592);
                    break;
                case -1000:
                    message = res.getString(2131558589);
                    break;
                default:
                    errorType = 0;
                    break;
            }
            MessageHelper.show(
                    this,
                    title,
                    message,
                    errorType,
                    this,
                    null,
                    null);
        }
    }

    /**
     * A null connection means no bind is active, so the service is bound now; if already bound
     * nothing happens.
     */
    protected void onNetworkConnected(Intent intent)
    {
        if(mDownloadServiceConnection == null)
        {
            startDownloadService();
        }
    }

    protected void onPdpSettingsDownLoadStart(Intent intent){
    }

    /**
     * Settings are done; the chain continues with shallow recipes.
     */
    protected void onPdpSettingsDownLoadSuccess(Intent intent){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onPdpSettingsDownLoadSuccess: calling getShallowRecipes");
        mDownloadServiceBinder.getShallowRecipes();
    }

    /**
     * A settings failure does not stop the chain when a dynamic base URL is already known, so
     * later steps still run. With no URL the chain ends at once through onNoNetwork with this
     * broadcast's error code.
     */
    protected void onPdpSettingsDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onPdpSettingsDownLoadFailure: settings loaded from cache and calling getShallowRecipes");

        if(mFailureIntent == null){
            mFailureIntent = intent;
        }

        String dynUrl = ServiceConstants.getInstance().getRecipeDynamicBaseUrl();

        if (dynUrl == null || dynUrl.isEmpty()){
            onNoNetwork(intent);
        }
        else {
            mDownloadServiceBinder.getShallowRecipes();
        }

    }

    protected void onShallowRecipesDownLoadStart(Intent intent){
    }

    /**
     * Success and failure of the shallow and sponsored steps both move on to the next step, so one
     * failed step still lets the rest run; failures are only recorded in mFailureIntent.
     */
    protected void onShallowRecipesDownLoadSuccess(Intent intent){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onShallowRecipesDownLoadSuccess: calling getSponsoredRecipes");
        mDownloadServiceBinder.getSponsoredRecipes();

    }

    protected void onShallowRecipesDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onShallowRecipesDownLoadFailure: calling getSponsoredRecipes");

        if(mFailureIntent == null){
            mFailureIntent = intent;
        }

        mDownloadServiceBinder.getSponsoredRecipes();
    }

    protected void onSponsoredRecipesDownLoadStart(Intent intent){

    }

    protected void onSponsoredRecipesDownLoadSuccess(Intent intent){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onSponsoredRecipesDownLoadSuccess: ");
        mDownloadServiceBinder.getDeepRecipes();
    }

    protected void onSponsoredRecipesDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onSponsoredRecipesDownLoadFailure: ");
        if(mFailureIntent == null){
            mFailureIntent = intent;
        }
        mDownloadServiceBinder.getDeepRecipes();
    }

    /**
     * Switches from the blocking progress bar to the non-blocking action-bar bar, so the screen
     * stays usable during the deep download.
     */
    protected void onDeepRecipesDownLoadStart(Intent intent){
        mDeepRecipesCheckPointTotal = 0;
        hideProgressBar();
        showProgressBarInActionBar();
    }

    protected void onDeepRecipesDownLoadCheckpoint(Intent intent){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onDeepRecipesDownLoadCheckpoint: ");
        if(! mBackgroundUpdateMessageShown) {
            mBackgroundUpdateMessageShown = true;
        }
        if(intent != null)
        {
            // Count is sent as "current:total"
            String countFormat = intent.getStringExtra("com.alralor.realsimple.nttc.extra.result_count");
            // Parses "current:total": for "120:480" currentCount becomes 120 and the bar is set to
            // 2500. A string without a colon or with non-numbers throws and is ignored, leaving
            // the bar unchanged.
            if(! TextUtils.isEmpty(countFormat))
            {
                try
                {
                    String[] counts = countFormat.split(":");
                    int currentCount = Integer.parseInt(counts[0]);
                    int totalCount = Integer.parseInt(counts[1]);
                    mDeepRecipesCheckPointTotal = currentCount;
                    updateProgressBarInActionBar(mDeepRecipesCheckPointTotal, totalCount);
                }
                catch(Exception ignore)
                {

                }
            }
        }
    }

    /**
     * Signed-in users continue to bookmarks, whose callbacks lead on to ratings and to the final
     * failure report. Signed-out users have no community steps, so a stored failure is reported
     * here.
     */
    protected void onDeepRecipesDownLoadSuccess(Intent intent){
        deepRecipesDownLoadEnd();

        if(mApplication.isSignedIn())
        {
            CommunityHelper.getInstance(this).syncBookmarks();
        }
        else {
            if(mFailureIntent != null){
                endDownLoad(mFailureIntent);
            }
        }

    }

    /**
     * For signed-in users the failure is only stored and the chain continues with bookmarks. For
     * signed-out users the first such failure of this instance passes with no message, and later
     * ones report the stored failure and clear it. Progress indicators are hidden last in every
     * case.
     */
    protected void onDeepRecipesDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onDeepRecipesDownLoadFailure: ");
        if(mFailureIntent == null){
            mFailureIntent = intent;
        }
        if(mApplication.isSignedIn()){
            CommunityHelper.getInstance(this).syncBookmarks();
        }
        else {

            if(mFailureIntent != null){
                if(!mFirstFailure) {
                    endDownLoad(mFailureIntent);
                    mFailureIntent = null;
                }
                mFirstFailure = false;
            }
        }
        deepRecipesDownLoadEnd();
    }

    protected void onFavoritesDownLoadStart(Intent intent){
    }

    /**
     * Favorites, success or failure, always continue with ratings, so the ratings callbacks close
     * every community refresh.
     */
    protected void onFavoritesDownLoadSuccess(Intent intent){
        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onFavoritesDownLoadSuccess: ");
        CommunityHelper.getInstance(this).downloadRatings();
    }

    protected void onFavoritesDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onFavoritesDownLoadFailure: ");
        if(mFailureIntent == null){
            mFailureIntent = intent;
        }
        CommunityHelper.getInstance(this).downloadRatings();
    }

    protected void onRatingsDownLoadStart(Intent intent){
    }

    /**
     * Final step of a signed-in refresh. The stored failure, if any, is reported unless cancelled,
     * then cleared. After a fresh sign-in the deep-recipe batch flag is reset and deep recipes are
     * fetched again for the new account; otherwise onFavoritesRefreshedFromCommunity checks
     * whether the cycle must restart.
     */
    protected void onRatingsDownLoadSuccess(Intent intent){
        hideProgressBar();
        hideProgressBarInActionBar();

        CustomLog.d(TAG, getMyClassname() + ": Data refresh: onRatingsDownLoadSuccess: ");

        if(mFailureIntent != null){
            downloadFailureHandler(mFailureIntent);
            mFailureIntent = null;
        }

        if(mLoginNotificationReceived){
            mLoginNotificationReceived = false;
            mRecipeDownloadSessionState.setDeepRecipesBatchRetrieved(false);
            mDownloadServiceBinder.getDeepRecipes();
        }
        else
        {
            onFavoritesRefreshedFromCommunity(true);        }

    }

    /**
     * Reports this broadcast's failure through downloadFailureHandler unless it was cancelled; the
     * stored failure stays set. After a sign-in, deep recipes are fetched again without resetting
     * the batch flag.
     */
    protected void onRatingsDownLoadFailure(Intent intent){
        CustomLog.w(TAG, getMyClassname() + ": Data refresh: onRatingsDownLoadFailure: ");
        if(mFailureIntent == null){
            mFailureIntent = intent;
        }
        if(mFailureIntent != null){
            downloadFailureHandler(intent);
        }
        if(mLoginNotificationReceived){
            mLoginNotificationReceived = false;
            mDownloadServiceBinder.getDeepRecipes();
        }
        else
        {
            onFavoritesRefreshedFromCommunity(true);
        }
    }


    /**
     * Connects the bound service to the activity: the binder is cast to
     * RecipeDownloadServiceBinder, which needs a local bind to RecipeDownloadService, and
     * onRecipeDownloadServiceConnected follows as the hook. A disconnect only nulls the binder;
     * the connection field stays set, so onNetworkConnected does not bind again.
     */
    protected ServiceConnection createDownloadServiceConnection()
    {
        return new ServiceConnection()
        {
            public void onServiceConnected(ComponentName componentName, IBinder service)
            {
                mDownloadServiceBinder = (RecipeDownloadService.RecipeDownloadServiceBinder)service;
                onRecipeDownloadServiceConnected();
            }

            public void onServiceDisconnected(ComponentName componentName)
            {
                mDownloadServiceBinder = null;
            }
        };

    }
    /**
     * Label put in front of every log line from this class.
     */
    protected String getMyClassname()
    {
        return "BaseActivity";
    }

    /**
     * Hook run once the binder is available; here it only clears the pending flag.
     */
    protected void onRecipeDownloadServiceConnected()
    {
        CustomLog.d(TAG, getMyClassname() + ": Data Refresh: onRecipeDownloadServiceConnected()");
        if(mDownloadPendingForServiceBinder){
            mDownloadPendingForServiceBinder = false;
            CustomLog.d(TAG, getMyClassname() + ": Data Refresh: mDownloadPendingForServiceBinder = true");
        }
    }

    /**
     * Resumes the refresh at the first unfinished step, checked in chain order: settings, shallow,
     * sponsored, deep, then favorites and ratings for signed-in users only, then a due periodic
     * refresh that restarts at settings. The first three steps and the periodic refresh block the
     * screen; deep and community steps do not. When a step is already running, only the blocking
     * bar is shown and that step's broadcasts continue the chain. Needs mDownloadServiceBinder to
     * be connected.
     */
    protected void continueRecipeDownloadProcess()
    {
        CustomLog.d(TAG, getMyClassname() + ": Data Refresh: continueRecipeDownloadProcess() = true");

        if(!mRecipeDownloadSessionState.isDownloadInProgress())
        {
            CustomLog.i(TAG, getMyClassname() + ": RecipeService reconnected, no data refresh in progress");
            if (! mRecipeDownloadSessionState.isPdpSettingsDownloaded())
            {
                showProgressBar(getResources().getString(2131558615));
                mDownloadServiceBinder.getPdpSettings();
            }
            else if (! mRecipeDownloadSessionState.isShallowRecipesDownloaded()){
                showProgressBar(getResources().getString(2131558615));
                mDownloadServiceBinder.getShallowRecipes();
            }
            else if (! mRecipeDownloadSessionState.isSponsoredRecipesDownloaded()){
                showProgressBar(getResources().getString(2131558615));
                mDownloadServiceBinder.getSponsoredRecipes();
            }
            else if (! mRecipeDownloadSessionState.isDeepRecipesDownloaded()){
                mDownloadServiceBinder.getDeepRecipes();
            }
            else if(! mRecipeDownloadSessionState.isFavoritesDownloaded() && mApplication.isSignedIn())
            {
                hideProgressBar();
                hideProgressBarInActionBar();
                CommunityHelper.getInstance(this).syncBookmarks(); // This callback chains to CommunityHelper.downloadRatings(...) --> onRatingsDownLoadSuccess(Intent intent) callback that chains to onFavoritesRefreshedFromCommunity() callback
            }
            else if(! mRecipeDownloadSessionState.isRatingsDownloaded() && mApplication.isSignedIn())
            {
                hideProgressBar();
                hideProgressBarInActionBar();
                CommunityHelper.getInstance(this).downloadRatings(); // This callback chains to onRatingsDownLoadSuccess(Intent intent) callback that chains to onFavoritesRefreshedFromCommunity() callback
            }
            else if (mRecipeDownloadSessionState.isRefreshDue()){
                showProgressBar(getResources().getString(2131558615));
                mDownloadServiceBinder.getPdpSettings();
            }
            else
            {
                // All steps are done and no refresh is due, so every indicator is hidden.
                hideProgressBar();
                hideProgressBarInActionBar();
                mRecipeDownloadSessionState.getNextRefreshAtMinutes();
            }
        }
        else
        {
            showProgressBar(getResources().getString(2131558615));
            CustomLog.i(TAG, getMyClassname() + ": RecipeService reconnected, data refresh " +  mRecipeDownloadSessionState.getCurrentInProgressStep() + " already in progress");
        }
    }
    
    /** Does the actual closing of this {@code Activity}. */
    public void closeActivity()
    {
        // Closes any open helper dialog before finishing so it is not left on a finishing window.
        MessageHelper.closeDialog();
        finish();
        
    }
    

	/**
	 * Convenience method for returning a result back to a requesting activity.
	 */
	protected void finishWithResult() 
	{
		// Implicit return.
		if (mActivityResultResponseCode == Activity.RESULT_CANCELED)
		{
			// No data needed to be passed back.
			closeActivity();
		}
		else 
		{
			Intent returnData = new Intent();
			// Allows the source Activity to discriminate between response codes.
			returnData.putExtra("ActivityForResultResponse.key", mActivityResultResponseCode);
			
			// Sub-classes override to place response data. 
			loadResponseDataInIntent(returnData);
			
			// When the a parent is present, it calls setResult() and then finish().
			if (getParent() == null)
			{
				setResult(mActivityResultResponseCode, returnData);
			}
			else 
			{
				getParent().setResult(mActivityResultResponseCode, returnData);
			}
			
			// Close the activity.
			closeActivity(); // Explicitly closed as the parent Activity is still running.
		}
	}
	
	/**
	 * This method should be overridden by specific sub-classes in order to load the data
	 * that is returned with the activity result.
	 * 
	 * @param data 
	 */
	protected void loadResponseDataInIntent(final Intent data)
	{
		// NOOP. Sub-classes implement.
	}

	/**
	 * Reads the ad URL from a string resource on each call.
	 */
	protected String getNativeMarketingAdUrl()
	{
		String marketingAdUrl = getResources().getString(2131558580);
		
		return marketingAdUrl;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Closes upon any dialog button click.
		closeActivity();
	}

    /**
     * Action bar with no visible title or logo. Up navigation toggles the home-as-up arrow, the
     * home button and a left padding on the home icon view, taken from a dimension resource when
     * enabled and 0 otherwise. The title is set from app_name but hidden. The home view lookup may
     * return null, and then the padding is skipped.
     */
    protected void actionbarHome(boolean upNav){
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getResources().getString(com.alralor.sdk.dfp.R.string.app_name));
        mActionBar.setDisplayHomeAsUpEnabled(upNav);
        ImageView view = (ImageView) findViewById(android.R.id.home);
        int padding = (upNav) ? (int) getResources().getDimension(2131361865) : 0;

        if (view != null) view.setPadding(padding, 0, 0, 0);

        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeButtonEnabled(upNav);
    }

    /**
     * Same setup as actionbarHome but with a visible title; a titleId or iconId of 0 leaves the
     * current title or icon in place.
     */
    protected void actionbarWithUpTitleIcon(int titleId, int iconId, boolean upNav)
    {
        mActionBar = getSupportActionBar();

        if(titleId != 0){
            mActionBar.setTitle(getResources().getString(titleId));
        }

        mActionBar.setDisplayShowTitleEnabled(true);
        if(iconId != 0){
            mActionBar.setIcon(iconId);
        }
        mActionBar.setDisplayHomeAsUpEnabled(upNav);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setHomeButtonEnabled(upNav);

        ImageView view = (ImageView) findViewById(android.R.id.home);

        int padding = 0;
        if(upNav){
            padding = (int) getResources().getDimension(2131361865);
        }
        if (view != null) view.setPadding(padding, 0, 0, 0);

    }

    /* (non-Javadoc)
    * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
    */
    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent)
    {
        // Returning true marks the event consumed, so while mDisplayBlocked is set no touch
        // reaches any view.
        return mDisplayBlocked ? mDisplayBlocked : super.dispatchTouchEvent(pEvent);
    }

    /**
     * Resets the application-wide error-shown flag first, so setupInAppPurchase may show setup
     * errors again for this explicit attempt. If the controller exists but is not initialized,
     * this call only shows a toast while it is initializing or retries setup otherwise; the
     * purchase itself needs another call once the controller is ready.
     */
    public void startPurchase(Bundle args, boolean closeActivityAfterPurchase){

        mApplication.setPurchaseSetupErrorMessageShown(false);
        if(mInAppPurchaseController == null){
            setupInAppPurchase();
        }

        if(mInAppPurchaseController != null){
            if(!mInAppPurchaseController.isInitialized())
            {
                if(mInAppPurchaseController.isInitializing()) {
                    MessageHelper.showToastShort(this, 2131558531);
                }
                else {
                    setupInAppPurchase();
                }
            }
            else
            {
                mCloseActivityAfterSubscriptionRestore = closeActivityAfterPurchase;

                // A missing key gives -1. RESTORE restores the purchase, a supported type
                // subscribes with the PURCHASE_SUBS request code, and anything else clears the
                // close flag and shows a toast.
                int subscriptionTypeId = args.getInt("2131427475", -1);

                SubscriptionType subscriptionType = SubscriptionType.get(subscriptionTypeId);
                if(subscriptionType == SubscriptionType.RESTORE){
                    mInAppPurchaseController.restorePurchase();
                }
                else if(mInAppPurchaseController.isProductSupported(subscriptionType))
                {
                    mInAppPurchaseController.subscribe(subscriptionType, ActivityForResult.RequestCode.PURCHASE_SUBS.getValue());
                }
                else
                {
                    mCloseActivityAfterSubscriptionRestore = false;
                    CustomLog.e(TAG, subscriptionType.name() + " not supported for in-app billing");
                    MessageHelper.showToastShort(this, 2131558529);
                }
            }
        }
    }

    /**
     * Builds the billing controller from the store setting in ServiceConstants. Only the GOOGLE
     * store gets a controller; other stores leave it null. The application-wide error-shown flag
     * stops repeated attempts after one failure: while it is set, the method returns with no
     * controller. A setup failure shows its message once and sets the flag.
     */
    protected void setupInAppPurchase(){
        RSStoreSetting storeSettings = ServiceConstants.getInstance().getStoreSetting();
        if(storeSettings == null){
            CustomLog.w(TAG, "setupInAppPurchase failed. Store settings not available ");
        }else {

            String storeName = storeSettings.getStoreName();
            InAppStore store = PurchaseConstants.InAppStore.getStoreEnum(storeName);

            // Cleared before trying, so a failed setup leaves no old controller behind.
            mInAppPurchaseController = null;
            boolean setupErrorMessageShown = false;
            switch (store) {
                case GOOGLE:

                    setupErrorMessageShown = mApplication.isPurchaseSetupErrorMessageShown();
                    if(!setupErrorMessageShown)
                    {
                        try
                        {
                            mInAppPurchaseController = new GooglePurchaseController(this, storeSettings, this);
                        }
                        catch (GooglePurchaseSetupException exception)
                        {
                            String errorMessage = null;
                            GooglePurchaseSetupException.ERROR_CODE errorCode = exception.getErrorCode();
                            switch (errorCode)
                            {
                                // Play services problems show the platform's own resolution
                                // dialog, when one exists for the code, and return early, skipping
                                // the generic message and the log line.
                                case PLAY_SERVICE_NOT_AVAILABLE:
                                    int errorCodeNumber = exception.getSourceErrorCode();
                                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCodeNumber, this, 0);
                                    if (errorDialog != null)
                                    {
                                        errorDialog.show();
                                    }
                                    mApplication.setPurchaseSetupErrorMessageShown(true);
                                    return;
                                case BILLING_SERVICE_NOT_AVAILABLE:
                                    errorMessage = getResources().getString(2131558526);
                                    break;
                                case DEVICE_REGISTERED_EMAIL_NOT_AVAILABLE:
                                    errorMessage = getResources().getString(2131558527);
                                    break;
                                default:
                                    // Unknown error codes append the exception message to a
                                    // generic string.
                                    errorMessage = getResources().getString(2131558528) + exception.getMessage();
                                    break;
                            }

                            MessageHelper.show(this, getResources().getString(2131558532), errorMessage);
                            mApplication.setPurchaseSetupErrorMessageShown(true);
                        }
                    }
                    else
                    {
                        return;
                    }

                    break;
                default:
                    mInAppPurchaseController = null;
                    break;
            }

            CustomLog.i(TAG, "setupInAppPurchase for " + storeName + ((mInAppPurchaseController != null) ?  " success" :  "failed")
                    + " Store settings available:" + ((storeSettings != null) ? "true" : "false"));
        }
    }

    /**
     * Null when no controller exists, for example after onStop or a failed setup.
     */
    public SubscriptionType getCurrentSubscriptionType()
    {
        return (mInAppPurchaseController != null) ? mInAppPurchaseController.getCurrentSubscription() : null;
    }

    /**
     * Called once profile lookup succeeds. The progress dialog closes and tracking gets the
     * subscriber details. With closeActivity the result is RESULT_OK and the activity closes;
     * otherwise a signed-in user's bookmarks are synced, and mLoginNotificationReceived makes the
     * ratings callback fetch deep recipes again.
     */
    protected void onSignInSuccess(boolean closeActivity)
    {
        CustomLog.d("RegistrationSignInActivity.onSignInSuccess", "");

        setLoading(false);

        TrackingHelper.getStateTracker().setLucieSubscriberId(mUserPreferences.getLucieSubscriberId());
        TrackingHelper.getStateTracker().setLucieSubscriberType(mUserPreferences.getLucieSubscriberType());
        TrackingHelper.getStateTracker().setSignedIn(true);
        TrackingHelper.trackRegistrationEvent("login-success-unlocked");

        if (closeActivity)
        {
            Intent manualResult = new Intent();
            setResult(RESULT_OK, manualResult);
            closeActivity();
        }
        else
        {
            if(mApplication.isSignedIn()){
                mLoginNotificationReceived = true;
                CommunityHelper.getInstance(this).syncBookmarks();
            }
        }
    }

    /**
     * Logs the error with its attached object cast to Throwable, so getObject must return a
     * Throwable or null. It then clears the tracking sign-in state and shows the user message
     * under the given title.
     */
    protected void onSignInFailure(Task.Error error, String errorTitle)
    {
        String message = error.getMessage();
        if (message != null)
        {
            CustomLog.e("RegistrationSignInActivity.onSignInFailure", message, (Throwable) error.getObject());
        }

        setLoading(false);

        TrackingHelper.getStateTracker().setSignedIn(false);
        TrackingHelper.getStateTracker().setLucieSubscriberId(null);
        TrackingHelper.getStateTracker().setLucieSubscriberType(null);


        MessageHelper.show(this, errorTitle, error.getUserMessage());
    }

    /**
     * An UNKNOWN type at setup saves a non-store purchase with no details; any other type records
     * the type and store label without touching the rest of the purchase data.
     */
    @Override
    public void onPurchaseSetup(SubscriptionType subscriptionType, InAppStore storeName)
    {
        if(subscriptionType == SubscriptionType.UNKNOWN)
        {
            saveStorePurchase(false, subscriptionType, storeName, null,null, null, null);
        }
        else
        {
            mUserPreferences.setStoreSubscriptionType(subscriptionType);
            mUserPreferences.setPurchaseStoreName(storeName.getStoreLabel());
        }
    }
    /**
     * A restore with UNKNOWN only saves the empty state. A known type saves the full order data,
     * refreshes the UI and shows a dialog whose OK leads to account linking.
     */
    @Override
    public void onPurchaseRestored(SubscriptionType subscriptionType, InAppStore storeName, String storeAccountName, String orderId, String orderToken, String purchaseInfo)
    {
        if(subscriptionType == SubscriptionType.UNKNOWN)
        {
            saveStorePurchase(true, subscriptionType, storeName, null,null, null, null);
        }
        else
        {
            saveStorePurchase(true, subscriptionType, storeName, storeAccountName,orderId, orderToken, purchaseInfo);
            setupLoginConditionalViewItems(true);

            String message = "You have successfully restored " + subscriptionType.name() + " subscription";
            String title = "Subscription";
            MessageHelper.show(this, title, message, 0,subscriptionOkListener, null, null);
        }
    }
    /**
     * A failure saves UNKNOWN as the subscription, still marked as a store purchase, and the
     * dialog's OK finishes the activity only when mCloseActivityAfterSubscriptionRestore is set.
     */
    @Override
    public void onPurchaseRestoreFailure(InAppStore storeName, String storeAccountName, String orderId, String orderToken, String productId)
    {
        saveStorePurchase(true, SubscriptionType.UNKNOWN, storeName, null,null, null, null);
        setupLoginConditionalViewItems(true);

        String message = "Could not restore subscription. Please retry later. Please contact customer service if the problem persists ";
        String title = "Subscription";
        MessageHelper.show(this, title, message, 0,storeFlowCompleteListener, null, null);

    }
    @Override
    public void onPurchaseFailure(InAppStore storeName, String storeAccountName, String orderId, String orderToken, String productId)
    {
        saveStorePurchase(true, SubscriptionType.UNKNOWN, storeName, null,null, null, null);
        setupLoginConditionalViewItems(true);

        String message = "Could not purchase subscription. Please retry later. Please contact customer service if the problem persists ";
        String title = "Subscription";
        MessageHelper.show(this, title, message, 0,storeFlowCompleteListener, null, null);
    }
    /**
     * Reports the purchase to tracking, saves it and shows a dialog whose OK leads to
     * linkStorePurchaseWithLucie.
     */
    @Override
    public void onPurchaseSuccess(SubscriptionType subscriptionType, InAppStore storeName, String storeAccountName, String orderId, String orderToken, String productId)
    {
        // The tracking product string is fixed per known type; other types send "unknown".
        String product = "unknown";
        if(subscriptionType == SubscriptionType.YEARLY) {
            product = ";yearly subs;1;7.99";
        }
        else if(subscriptionType == SubscriptionType.MONTHLY) {
            product = ";monthly subs;1;0.99";
        }

        // Tracking id taken from the order id: with exactly two dot-separated parts the second is
        // used, otherwise the first. For "abc.123" it is "123"; for "a.b.c" it is "a". An id
        // longer than 20 characters is dropped and null is sent.
        String subsId = null;
        if(!TextUtils.isEmpty(orderId)){
            String splits[] = orderId.split("\\.");
            if(splits != null && splits.length >0){
                if(splits.length == 2){
                    subsId = splits[1];
                }
                else{
                    subsId = splits[0];
                }
            }
            if(subsId != null && subsId.length() > 20 ){
                subsId = null;
            }
        }

        TrackingHelper.trackPurchase(this, product, subsId, false);
        saveStorePurchase(true, subscriptionType, storeName, storeAccountName,orderId, orderToken, productId);
        setupLoginConditionalViewItems(true);

        String message = "You have successfully purchased " + subscriptionType.name() + " subscription";
        String title = "Subscription";
        MessageHelper.show(this, title, message, 0,subscriptionOkListener, null, null);
    }

    /**
     * OK on a success or restore dialog: dismiss, then decide whether to show the account dialog.
     */
    DialogInterface.OnClickListener subscriptionOkListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface aDialog, int aIndex)
        {
            aDialog.dismiss();
            linkStorePurchaseWithLucie();
        }
    };

    /**
     * OK on a failure dialog; finishes with RESULT_OK only when the purchase was started with
     * close-after set.
     */
    DialogInterface.OnClickListener storeFlowCompleteListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface aDialog, int aIndex)
        {
            aDialog.dismiss();

            if(mCloseActivityAfterSubscriptionRestore){
                // Sets return value.
                mActivityResultResponseCode = RESULT_OK;
                finishWithResult();
            }

        }
    };

    /**
     * Sets the error-shown flag, so setupInAppPurchase stays idle until startPurchase resets it,
     * and drops the controller.
     */
    @Override
    public void onBillingServiceNotAvailable()
    {
        mApplication.setPurchaseSetupErrorMessageShown(true);
        mInAppPurchaseController = null;

        MessageHelper.show(this, getResources().getString(2131558530), 2131558526);
    }

    @Override
    public void onPurchaseMessage(String message)
    {
        String title = "In-App Purchase";
        MessageHelper.show(this, title, message);
    }

    /**
     * Blocking requests from the purchase controller map to the shared progress dialog.
     */
    @Override
    public void onBlockUI(boolean block)
    {
        setLoading(block);
    }

    @Override
    public void onBlockUI(boolean block, String message)
    {
        setLoading(block, message);
    }

    /**
     * Persists the purchase and schedules the next auth check one week out, both as an interval
     * and as an absolute time: 604800 seconds, and now plus 604800000 ms. The three premium
     * feature acknowledgements are reset to false on every purchase change.
     */
    protected void saveStorePurchase(boolean isStorePurchase, SubscriptionType subscriptionType, InAppStore storeName, String storeAccountName, String orderId, String orderToken, String productId){
        mUserPreferences.setStorePurchase(isStorePurchase, subscriptionType, storeName,storeAccountName, orderId, orderToken, productId);
        // Next authentication check in one week.
        mUserPreferences.setNextAuthCheckInSeconds(604800L);
        mUserPreferences.setNextAuthDateMillis(Calendar.getInstance().getTimeInMillis() + 604800000L);

        mUserPreferences.setPremiumFeatureAcknowledged(2131558466, false);
        mUserPreferences.setPremiumFeatureAcknowledged(2131558468, false);
        mUserPreferences.setPremiumFeatureAcknowledged(2131558467, false);

    }

    /**
     * Decides whether to prompt for an account after a store purchase. Nothing happens when both a
     * community id and a token exist, or when no store account name is saved. Otherwise the login
     * dialog is shown if the Lucie account was verified or the saved login username equals the
     * store account name, and the create dialog in every other case.
     */
    protected void linkStorePurchaseWithLucie()
    {
        boolean isCommunityAccountExist = (!TextUtils.isEmpty(mUserPreferences.getCommunityId())) ? true : false;
        boolean isLucieTokenExist = (!TextUtils.isEmpty(mUserPreferences.getLucieToken())) ? true : false;
        @SuppressWarnings("unused")
        boolean isLucieAccountExist = (!TextUtils.isEmpty(mUserPreferences.getLucieSubscriberId())) ? true : false;
        boolean isStoreAccountExist = (!TextUtils.isEmpty(mUserPreferences.getStoreAccountName())) ? true : false;
        mUserPreferences.getStoreSubscriptionType();

        if((isCommunityAccountExist && isLucieTokenExist) || (! isStoreAccountExist)){
            // Do nothing.
        }
        else if(isLucieTokenExist && isCommunityAccountExist){
            // Do nothing.
        }
        else{
            String lucieLoginUsername =  mUserPreferences.getLoginUsername();
            if(mUserPreferences.isLucieAccountVerified() || (lucieLoginUsername != null && lucieLoginUsername.equals(mUserPreferences.getStoreAccountName()))){
                displayAccountLogin(false);
            }else{
                displayAccountLogin(true);
            }

        }
    }

	/**
	 * Access needs a non-null token whose subscriber is active; both denials are logged.
	 */
	protected boolean isAccessAllowed(AuthToken authToken)
	{
        boolean accessAllowed = false;

        if (authToken == null) // Error
        {
            CustomLog.e(TAG, "Access denied: null authToken");
        }
        else if (! authToken.isSubscriberActive())
        {
            CustomLog.e(TAG, "Access denied: authToken.isSubscriberActive()= false");
        }
        else
        {
            accessAllowed = true;
        }

		return accessAllowed;
	}

	/**
	 * Clears the saved subscriber id, type, active flag and token; community id and login name are
	 * left as they are.
	 */
	protected void clearLucieCredentials()
	{
        mUserPreferences.setLucieSubscriberId(null);
        mUserPreferences.setLucieSubscriberType(null);
        mUserPreferences.setLucieSubscriberIsActive(false);
        mUserPreferences.setLucieToken(null);
	}

    /**
     * Stores the verification outcome, and any failure counts as not verified; result must not be
     * null or unboxing throws.
     */
    protected class CustomerVerifyCallback extends Task.Callback<Boolean>
    {
        public CustomerVerifyCallback()
        {

        }

        @Override
        public void onTaskSuccess(Boolean result)
        {
            mUserPreferences.setLucieAccountVerified(result.booleanValue());
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled)
        {
            mUserPreferences.setLucieAccountVerified(false);
        }

        @Override
        public void onTaskProgress(Integer progress)
        {
            // No op
        }
    }

    /**
     * Without a store email the account is marked unverified at once; otherwise verification runs
     * through RegistrationService and CustomerVerifyCallback saves the answer later. An exception
     * while starting the call is printed and leaves the flag unchanged.
     */
    protected void verifyStoreEmailIsLucieCustomer()
    {
        String storeEmail = mUserPreferences.getStoreAccountName();
        if(TextUtils.isEmpty(storeEmail)){
            CustomLog.w(TAG, "Registration: Cannot register account. Email address not available for Lucie account verification");
            mUserPreferences.setLucieAccountVerified(false);
        }
        else{
            NewLucieCustomer customer = new NewLucieCustomer(storeEmail);
            Resources resources = getResources();
            customer.setOrigin(resources.getString(2131558472));
            try
            {
                RegistrationService registrationService = RegistrationService.getInstance(this);
                registrationService.verifyLucieCustomer(customer, new CustomerVerifyCallback());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the account dialog does not abort: customer creation still starts for the
     * username shown, with the loading dialog up.
     */
    DialogInterface.OnCancelListener createLucieAccountCancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface aDialog)
        {
            String accountUsername = mAccountUsernameField.getText().toString().trim();
            String accountPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
            aDialog.dismiss();
            try
            {
                setLoading(true, getResources().getString(2131558649));
                createLucieCustomerForStorePurchase(accountUsername, accountPassword);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * The positive case runs only when the positive button kept its default handler; any other
     * button dismisses, runs onHomePressed and refreshes sign-in dependent UI.
     */
    DialogInterface.OnClickListener createLucieAccountOkListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface aDialog, int aIndex)
        {
            switch(aIndex)
            {
                case DialogInterface.BUTTON_POSITIVE:
                {
                    String accountUsername = mAccountUsernameField.getText().toString().trim();
                    String accountPassword = mAccountPasswordField.getText().toString().trim();
                    PasswordValidator aPasswordValidator = new PasswordValidator();
                    if(!aPasswordValidator.validateLuciePassword(accountPassword))
                    {
                        accountPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
                    }
                    aDialog.dismiss();
                    try
                    {
                        setLoading(true, getResources().getString(2131558649));
                        createLucieCustomerForStorePurchase(accountUsername, accountPassword);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    aDialog.dismiss();
                    onHomePressed();
                    setupLoginConditionalViewItems(true);
                    break;
            }
        }
    };

    /**
     * Replaces the positive button's click handler after the dialog is shown, so AlertDialog no
     * longer dismisses on that button. An invalid password then only reveals the format warning
     * and the dialog stays open; a valid one starts customer creation. The button is null if the
     * dialog is not shown or has no positive button, and then the default handler stays.
     */
    protected void overrideRegistrationDialog(AlertDialog accountDialog){
        AlertDialog alertDialog = accountDialog;
        if(alertDialog != null) {
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if(b != null) {
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do this only when user clicks positive. Do not do default
                        String accountUsername = mAccountUsernameField.getText().toString().trim();
                        String accountPassword = mAccountPasswordField.getText().toString().trim();
                        PasswordValidator aPasswordValidator = new PasswordValidator();
                        if(!aPasswordValidator.validateLuciePassword(accountPassword))
                        {
                            mInvalidPasswordFormat.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            try
                            {
                                mInvalidPasswordFormat.setVisibility(View.GONE);
                                BaseActivity.this.setLoading(true, getResources().getString(2131558649));
                                BaseActivity.this.createLucieCustomerForStorePurchase(accountUsername, accountPassword);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * @param isCreate
     */
    protected void displayAccountLogin(boolean isCreate)
    {
        // Builds and shows the account dialog, using the create layout or the login layout with a
        // forgot-password link. The username is fixed to the store account name and disabled, so
        // only the password is entered; the fields and warning view are stored for the listeners
        // above.
        String dialogTitle;
        View dialogView;

        if (isCreate)
        {
            dialogTitle = getResources().getString(2131558545);

            dialogView =  getLayoutInflater().inflate(2130903070,  null);
        }
        else
        {
            dialogTitle = getResources().getString(2131558549);

            dialogView =  getLayoutInflater().inflate(2130903071,  null);
            // Only the login layout has a forgot-password link; it needs a network and opens a web
            // page with the FORGOT_PASSWORD request ordinal.
            CustomTextView forgotPwd = (CustomTextView)dialogView.findViewById(R.id.registration_forgot_pwd);
            forgotPwd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final BaseActivity activity = BaseActivity.this;

                    if (! activity.mApplication.isNetConnected())
                    {
                        // We don't initiate a web view if no network is available
                        MessageHelper.showNetworkRequiredShortMessage(activity);
                        return;
                    }

                    TrackingHelper.trackRegistrationEvent("forgot-password");
                    Bundle args = new Bundle();
                    args.putBoolean("extra.show_info_button", false);
                    args.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.FORGOT_PASSWORD.ordinal());

                    RegistrationNavigationUtil.startWebPageWithUrl(activity.getResources().getString(2131558500), args, activity);
                }
            });
        }

        CheckBox showPwdCheckBox = (CheckBox)dialogView.findViewById(R.id.registration_dialog_account_password_show);
        CheckBox subscriptionCheckBox = (CheckBox)dialogView.findViewById(R.id.registration_dialog_account_update);
        // The update checkbox, when the layout has one, is always hidden.
        if(subscriptionCheckBox != null){
            subscriptionCheckBox.setVisibility(View.GONE);
        }

        mInvalidPasswordFormat = (CustomTextView)dialogView.findViewById(R.id.registration_invalid_format_status);
        mInvalidPasswordFormat.setVisibility(View.GONE);

        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Rebuilds the input type on each toggle; changing the input type can reset the
                // cursor, so its position is saved and put back, though a cursor at 0 is left
                // where the new type puts it.
                int inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;

                if (isChecked)
                {
                    inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                else
                {
                    inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                // Retain the position and selection, and then update the field so
                // that the password is seen or hidden.
                int selectionStart = mAccountPasswordField.getSelectionStart();
                mAccountPasswordField.setInputType(inputType);
                if (selectionStart > 0)
                {
                    mAccountPasswordField.setSelection(selectionStart);
                }
            }
        });

        showPwdCheckBox.setVisibility(View.VISIBLE);
        mAccountUsernameField = (EditText)dialogView.findViewById(R.id.registration_dialog_account_username);

        mAccountPasswordField = (EditText)dialogView.findViewById(R.id.registration_dialog_account_password);

        mAccountUsernameField.setText(mUserPreferences.getStoreAccountName());

        mAccountUsernameField.setEnabled(false);
        mAccountPasswordField.setText("");
        mAccountPasswordField.requestFocusFromTouch();
        // Any edit hides the format warning until the next invalid submit.
        mAccountPasswordField.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence aCharSequence, int aStart, int aCount, int aAfter)
            { }

            @Override
            public void onTextChanged(CharSequence aCharSequence, int aStart, int aBefore, int aCount)
            {
                mInvalidPasswordFormat.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable aEditable)
            { }
        });

        // The same listener serves the positive and neutral buttons; overrideRegistrationDialog
        // then replaces the positive one.
        mAccountDialog =  MessageHelper.showAccountDialog(this,
                "In-App Subscription",
                dialogTitle,
                dialogView,
                createLucieAccountOkListener,
                null,
                createLucieAccountOkListener,
                createLucieAccountCancelListener);

        overrideRegistrationDialog(mAccountDialog);
    }

    /**
     * Creates a Lucie customer tied to the saved store order. Email, order id and order token must
     * all be present; the first missing one gets its own dialog and nothing is sent. The other
     * customer fields come from resources, and the callback carries the close-after flag and the
     * email as username.
     */
    public void createLucieCustomerForStorePurchase(String storeAccountEmail, String password){

        String storePurchaseOrderId = mUserPreferences.getStoreOrderId();
        String storePurchaseReceiptNumber = mUserPreferences.getStoreOrderToken();

        if(TextUtils.isEmpty(storeAccountEmail)){
            MessageHelper.show(this, "Registration", "Cannot register account. Email address not available for store purchase", 0);
        }
        else if(TextUtils.isEmpty(storePurchaseOrderId)){
            MessageHelper.show(this, "Registration", "Cannot register account. Order id not available for store purchase", 0);
        }
        else if(TextUtils.isEmpty(storePurchaseReceiptNumber)){
            MessageHelper.show(this, "Registration", "Cannot register account. Receipt not available for store purchase", 0);
        }
        else{
            Resources resources = getResources();
            NewLucieCustomer customer = new NewLucieCustomer(resources.getString(2131558546),
                    resources.getString(2131558547),
                    storeAccountEmail);

            customer.setDefaultUserName(resources.getBoolean(2131230734));
            customer.setOrigin(resources.getString(2131558472));
            customer.setSubscriptionType(resources.getString(2131558550));
            customer.setSendWelcomeEmailFlag(resources.getString(2131558551));
            customer.setAppType(resources.getString(2131558544));
            customer.setAccountLocation(resources.getString(2131558416));
            customer.setOrderId(storePurchaseOrderId);
            customer.setReceiptNumber(storePurchaseReceiptNumber);
            try
            {
                RegistrationService registrationService = RegistrationService.getInstance(this);
                registrationService.createNewLucieCustomer(customer, password, new CreateCustomerCallback(mCloseActivityAfterSubscriptionRestore, storeAccountEmail));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Account creation callback: success saves the store email as login name, then runs the normal
     * AuthCallback sign-in and closes the account dialog if it is open.
     */
    protected class CreateCustomerCallback extends AuthCallback
    {
        public CreateCustomerCallback(boolean closeActivity, String username)
        {
            super(closeActivity, username);
        }

        @Override
        public void onTaskSuccess(AuthToken authToken)
        {
            String storeEmail = mUserPreferences.getStoreAccountName();
            mUserPreferences.setLoginUsername(storeEmail);

            super.onTaskSuccess(authToken);
            if(mAccountDialog != null && mAccountDialog.isShowing())
            {
                mInvalidPasswordFormat.setVisibility(View.GONE);
                mAccountDialog.dismiss();
            }
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled)
        {
            // Maps server codes to user messages: -115 and the pair -110/-114 have their own
            // strings, everything else a generic one; then the sign-in failure path shows it.
            if (failureError.getCode() == -115)
            {
                // Convenient way to translate a very common error from the server.
                failureError.setUserMessage(getString(2131558647));
            }
            else if ((failureError.getCode() == -110) || (failureError.getCode() == -114))
            {
                failureError.setUserMessage(getString(2131558648));
            }
            else
            {
                failureError.setUserMessage(getString(2131558661));
            }

            onSignInFailure(failureError, getString(2131558636));
        }
    }

    /**
     * Handles an auth token from sign-in or account creation. mCloseActivity is passed on to
     * FindProfileCallback; mUsername is this callback's own copy, which hides the activity field
     * of the same name.
     */
    protected class AuthCallback extends Task.Callback<AuthToken>
    {
        private boolean mCloseActivity;
        private String mUsername;

        public AuthCallback(boolean closeActivity, String username)
        {
            mCloseActivity = closeActivity;
            mUsername = username;
        }

        @Override
        public void onTaskSuccess(AuthToken authToken)
        {
     		// Rejects a missing token, or one whose subscriber is inactive unless the user is
     		// store-signed-in in general or for this username; rejection takes the failure path
     		// with a generic message.
     		if(authToken == null || ! (authToken.isSubscriberActive() || mUserPreferences.isStoreSignedIn() || mUserPreferences.isStoreSignedIn(mUsername))){
     			TrackingHelper.trackRegistrationEvent("login-success-locked");

                Task.Error error = new Task.Error(0, getString(2131558661));
                onSignInFailure(error, getString(2131558660));
     		}
     		else
     		{
     			CustomLog.d(TAG, "LOGIN USERNAME: " + mUsername);
    			CustomLog.d(TAG, "SUBSCRIBER ID: " + authToken.getLucieSubscriber());
    			CustomLog.d(TAG, "NEXT CHECK: " + authToken.getNextAuthCheckInSeconds());
    			String lucieId;
                // For store sign-ins the subscriber id becomes the store email's local part with
                // non-alphanumerics removed: "ab.c+1@host" gives "abc1". mUsername also becomes
                // the store account name, which must be non-null for split.
                lucieId = authToken.getLucieSubscriber().getSubscriberId();
                if(mUserPreferences.isStoreSignedIn()){
                    mUsername = mUserPreferences.getStoreAccountName();
                    String[] usernames = mUsername.split("@");
                    lucieId = usernames[0].replaceAll("[^A-Za-z0-9]", "");
                }
     			// Saves everything we need for future startups.
                mUserPreferences.setLoginUsername(mUsername);

    			mUserPreferences.setLucieToken(authToken.getToken());
    			mUserPreferences.setCommunityId(authToken.getCommunityId());
    			mUserPreferences.setLucieSubscriberId(lucieId);
    			mUserPreferences.setLucieSubscriberType(authToken.getLucieSubscriber().getSubscriberType());
    		    ServiceFactory.createCommunityService(BaseActivity.this);

	            // Saves next check intervals.
                long nextAuthCheckInSeconds = authToken.getNextAuthCheckInSeconds();
	            mUserPreferences.setNextAuthCheckInSeconds(nextAuthCheckInSeconds);
	            // The next auth time is now plus the token's interval; an interval of 3600 seconds
	            // gives now plus 3600000 ms.
	            mUserPreferences.setNextAuthDateMillis(Calendar.getInstance().getTimeInMillis() + (nextAuthCheckInSeconds * 1000L));

                // Update Echo device registration to link community ID
                GCMIntentService.GCMBinder gcmService = mApplication.getGCMBinder();
                if(gcmService != null)
                {
                    gcmService.updateEchoWithLucieId(authToken.getCommunityId());
                }

                // The dialog message change is posted to the UI thread and skipped once the
                // activity is finishing.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (! BaseActivity.this.isFinishing())
                        {
                            mProgressDialog.setMessage(getResources().getString(2131558470));
                        }

                    }
                });

                CommunityService communityService = ServiceFactory.getCommunityService(getApplicationContext());
                // checkEmailProfile set to true allows one findOrCreateProfile retry on a 401.
                communityService.findProfile(new FindProfileCallback(true, mCloseActivity));
     		}
        }
    
        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled)
        {
            if (failureError.getCode() == -115)
            {
                // Convenient way to translate a very common error from the server.
                failureError.setUserMessage(getString(2131558647));
            }
            else if ((failureError.getCode() == -110) || (failureError.getCode() == - 114)) 
            {
                failureError.setUserMessage(getString(2131558648));
            }
            else
            {
                failureError.setUserMessage(getString(2131558645));
            }

			onSignInFailure(failureError, getString(2131558646));
        }
        
        @Override
        public void onTaskProgress(Integer progress)
        {
            // No op
        }
    }
    
    /**
     * Last step of sign-in: a found profile completes it. On a 401 during the first lookup it
     * derives a username and calls findOrCreateProfile with a callback that cannot retry, so a
     * second failure ends in onSignInFailure. mUsername inside this class is the activity's field,
     * not AuthCallback's.
     */
    protected class FindProfileCallback extends Task.Callback<CommunityProfile>
    {
        private final String TAG = FindProfileCallback.class.getSimpleName();
        
        private boolean mCheckEmailProfile = false;
        private boolean mCloseActivity = false;
        
        protected FindProfileCallback(boolean checkEmailProfile, boolean closeActivity) 
        {
            mCheckEmailProfile = checkEmailProfile;
            mCloseActivity = closeActivity;
        }
        
        @Override
        public void onTaskSuccess(CommunityProfile successObj)
        {
           CustomLog.d(TAG, String.format("find profile success: %s", successObj));
           
           onSignInSuccess(mCloseActivity);
        }
        
        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled)
        {
            CustomLog.d(TAG, String.format("find profile failed: %s", failureError));
            
            if (failureError.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED && mCheckEmailProfile)
            {
                String username = mUsername;                

                String storeUsername = mUserPreferences.getStoreAccountName();
                String usernameCreate = "";
                String type = mUserPreferences.getLucieSubscriberType();
                if(type == null){
                    type = "";
                }

                // Employee subscribers may sign in with a username that is not an email address.
                boolean isEmployeeWithoutEmailInAD = false;


                // A subscriber type starting with dau-emp and a username without @ marks an
                // employee without a directory email; that username gets a fixed domain appended,
                // while the bare name is used to create the profile.
                if(type.startsWith("dau-emp") && username != null){

                    if(username.contains("@")|| !type.startsWith("dau-emp")){
                        isEmployeeWithoutEmailInAD = false;
                    }
                    else{
                        isEmployeeWithoutEmailInAD = true;
                    }
                }

                  if(isEmployeeWithoutEmailInAD){
                        username =  mUsername + "@directory.example";
                        usernameCreate =  mUsername;
                  }
                  else {

                        // Otherwise the store account name wins and also becomes the activity's
                        // mUsername, and its alphanumeric-only form is the create name. Without it
                        // the activity username is used the same way; if that is empty too, an
                        // empty create name and a possibly null username are sent.
                        if (!TextUtils.isEmpty(storeUsername)) {
                            username = storeUsername;
                            mUsername = username;
                            usernameCreate = mUsername.replaceAll("[^A-Za-z0-9]", "");

                            CommunityService communityService = ServiceFactory.getCommunityService(getApplicationContext());
                            communityService.findOrCreateProfile(usernameCreate, username, new FindProfileCallback(false, mCloseActivity));
                            return;
                        } else {
                            if (!TextUtils.isEmpty(mUsername)) {
                                usernameCreate = mUsername.replaceAll("[^A-Za-z0-9]", "");               // Creates community profile with subscriber id.
                                username = mUsername;
                            }
                        }
                  }
                CommunityService communityService = ServiceFactory.getCommunityService(getApplicationContext());
                communityService.findOrCreateProfile(usernameCreate, username, new FindProfileCallback(false, mCloseActivity));

            }
            else
            {
                onSignInFailure(failureError, "Sign In Error");
            }
        }
        
        @Override
        public void onTaskProgress(Integer progress)
        {
           // no-op
        }
    }

    /**
     * Keeps the launch extras only when FROM_DEEP_NAV is true; a missing bundle or a read error
     * counts as not invoked and clears any earlier deep-link bundle.
     */
    protected void checkDeepLinkInvoke(Intent intent)
    {
        boolean invoked = false;
        Bundle args = intent.getExtras();
        if(args != null){
            try
            {
                invoked = args.getBoolean(RecipeSelectionCriteria.FROM_DEEP_NAV);
            }
            catch(Exception ignore)
            {
                
            }
        }

        if(invoked)
        {
            mDeepLinkBundle = intent.getExtras();
        }
        else
        {
            mDeepLinkBundle = null;
        }
        
        mDeepLinkInvoked = invoked;
    }

    /**
     * Null until the service connects and again after it disconnects.
     */
    public RecipeDownloadService.RecipeDownloadServiceBinder getDownloadServiceBinder()
    {
        return mDownloadServiceBinder;
    }

    /**
     * Gets default user name. The user preferences field is returned if exists otherwise the device
     * account email is returned.
     *
     * @param context  Application context.
     * @return default user name {@link String}.
     */
    protected String getDefaultUsername(final Context context)
    {
        String defaultUserName = ServiceFactory.getUserPreferences().getLoginUsername();

        if (TextUtils.isEmpty(defaultUserName))
        {
            // Inits default user name from device default user.
            defaultUserName = OSUtils.getDevicePrimaryEmail(context);
        }

        return defaultUserName;
    }
}
