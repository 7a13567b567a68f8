/*
 * Boots process-wide services when the app process starts and owns push-notification registration
 * with the Echo server through a bound GCM service. onCreate publishes the static instance, picks
 * the log level for dev or prod, copies the bundled database, then calls
 * didFinishLaunchingWithOptions. That method wires the database into ServiceFactory, resets stored
 * account and feed state when the environment flips, flags a GCM reset when the build changes,
 * starts analytics, binds the GCM service and registers the receivers. A "pdp.settings.success"
 * local broadcast drives setupEchoNotificationServer, which either registers directly or
 * unregisters first and re-registers through GCMUnregisterCallback once onGCMUnregistration fires.
 * The connectivity receiver, checkNetworkConnectionAsync and startCrashlytics all share the
 * mNetConnected flag.
 */
package com.alralor.realsimple.nttc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.model.dto.EchoPayload;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.service.task.FetchPdpSettingsTask;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.activity.ParseDeepLinkActivity;
import com.alralor.realsimple.nttc.ui.activity.SplashActivity;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.OSUtils;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.gcm.GCMNotificationHelper;
import com.alralor.sdk.gcm.GCMSettings;
import com.alralor.sdk.util.AppConfiguration;
import com.alralor.sdk.util.NetworkUtils;

/**
 * The main Application
 */

public class RealSimpleNttcApplication extends Application implements com.alralor.sdk.gcm.GCMIntentService.Listener {

	private static final String TAG = RealSimpleNttcApplication.class.getSimpleName();
	/**
	 * Assigned at the start of onCreate, so getInstance returns null to any caller that runs
	 * before that point.
	 */
	private static RealSimpleNttcApplication instance = null;
	/**
	 * Created lazily by getDatabaseHelper; saveAppLaunchTimeStamp reads the field directly and
	 * relies on didFinishLaunchingWithOptions having called getDatabaseHelper first.
	 */
	private DatabaseHelper mDatabaseHelper = null;
	/**
	 * Set when the GCM service connects and cleared when it disconnects;
	 * registerWithEchoNotificationServer and setupEchoNotificationServer do nothing while it is
	 * null.
	 */
	private com.alralor.sdk.gcm.GCMIntentService.GCMBinder mGCMBinder;
	private ServiceConnection mGCMServiceConnection;
	protected String deviceID = null;
	/**
	 * True only after NetworkUtils reports the network as reachable; the connectivity receiver
	 * sets it false when connectivity is lost.
	 */
	private boolean mNetConnected = false;
	private boolean mCurrentNetConnectionIsSlow;
	private boolean mIsDevEnv = false;
	protected boolean mPurchaseSetupErrorMessageShown = false;
	private IUserPreferences mUserPreferences;
	/**
	 * True when GCM already holds a non-empty registration id at bind time, or after
	 * onGCMRegistration sees both a sender and a URL; it is cleared before an unregister and on
	 * unregistration.
	 */
	protected boolean mRegisteredWithEchoServer = false;
	protected GCMUnregisterCallback mGCMUnregisterCallback = null;

	/**
	 * Marks an unregister that must be followed by a fresh registration; GCMUnregisterCallback
	 * consumes it once.
	 */
	protected boolean mRegistrationPending = false;
	/**
	 * The payload and deep link of the last accepted push, kept so onGCMMessage can drop repeats;
	 * resetLastGCMPayloadAttributes clears both.
	 */
	protected String mLastGCMPayload = null;
	protected String mLastGCMDeepLinkURL = null;

	public static RealSimpleNttcApplication getInstance() {
		CustomLog.v(TAG, "getInstance() called");
		return instance;
	}

	private boolean mGcmMessageHandled = false;
	protected LocalBroadcastManager mLocalBroadcastManager = null;

	/**
	 * Only the settings-success action triggers work here; the other two registered actions are
	 * received and ignored.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			CustomLog.d(TAG, "mLocalBroadcastReceiver.onReceive action=" + action);

			if ("com.alralor.realsimple.nttc.downloader.network_connected".equals(action)) {
			} else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.success".equals(action)) {
				// Freshly fetched settings may carry a new sender id or registration URL, so the
				// GCM registration is reconciled against them.
				setupEchoNotificationServer();
			} else if ("com.alralor.realsimple.nttc.downloader.pdp.settings.failed".equals(action)) {
			}
		}
	};

	/**
	 * Handles the system CONNECTIVITY_ACTION broadcast, registered in
	 * didFinishLaunchingWithOptions.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CustomLog.d(TAG, "mBroadcastReceiver.onReceive action=" + action);
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			// The reason is only logged; a null value becomes empty text.
			if (reason == null) {
				reason = "";
			}

			if (noConnectivity) {
				CustomLog.d(TAG, " mBroadcastReceiver.onReceive action= " + action + " noConnectivity=" + noConnectivity);
				CustomLog.d(TAG, "net connection lost: " + reason);
				mNetConnected = false;
			} else {
				// The network is probed again, and network_connected broadcast, only on a change
				// from disconnected. Repeated connected broadcasts skip the probe but still update
				// the tracked network type.
				if ( !mNetConnected ) {
					checkNetworkConnectionAsync(true);
				}
				trackCurrentNetworkState();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before any other setup step, so code reached from the rest of startup can use
		// getInstance.
		instance = this;

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		ServiceConstants serviceConstants = ServiceConstants.getInstance();
		// The environment has to be resolved here, before isDevEnv is read below and before
		// setServiceUrls picks URLs in didFinishLaunchingWithOptions.
		serviceConstants.setIsDevEnv(this);

		mIsDevEnv = serviceConstants.isDevEnv();
		// Dev builds take dev_jetlang_log_level and all other builds take prod_jetlang_log_level.
		int logLevel = mIsDevEnv == true ? getResources().getInteger(R.integer.dev_jetlang_log_level) : getResources().getInteger(R.integer.prod_jetlang_log_level);

		CustomLog.setLogLevel(logLevel);
		// The preferences must exist before didFinishLaunchingWithOptions fetches them through
		// ServiceFactory.getUserPreferences.
		ServiceFactory.createUserPreferences(this);
		synchronized (this) {
			// A failed copy is logged and swallowed, and startup goes on to open the database.
			try {
				// Check if preloaded database if not copy it from raw resources.
				DatabaseHelper.copyPreBundledDatabaseIfNeeded(this);
			} catch (Exception ex) {
				CustomLog.e(TAG, "Unable to copy pre-loaded the database");
				ex.printStackTrace();
			}
		}

		didFinishLaunchingWithOptions();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Each teardown step sits in its own try block so that one failure, such as a receiver
		// that was never registered, does not stop the later steps.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}

		try {
			mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		} catch (Exception e) {

		}

		try {
			unbindService(mGCMServiceConnection);
		} catch (Exception e) {

		}

		mGCMServiceConnection = null;
		TrackingHelper.stopTracking();

		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	private Boolean didFinishLaunchingWithOptions() {
		CustomLog.d(TAG, "didFinishLaunchingWithOptions");
		// Probes without broadcasting so that mNetConnected is already set when startCrashlytics
		// reads it on the next line.
		checkNetworkConnectionAsync(false);

		startCrashlytics();
		synchronized (this) {
			// The connection source reaches ServiceFactory before any service that depends on it
			// is used; this call also creates mDatabaseHelper for saveAppLaunchTimeStamp.
			DatabaseHelper databaseHelper = getDatabaseHelper();
			ConnectionSource connectionSource = databaseHelper.getConnectionSource();
			ServiceFactory.setConnectionSource(connectionSource);
		}

		mUserPreferences = ServiceFactory.getUserPreferences();

		ServiceConstants serviceConstants = ServiceConstants.getInstance();
		// URLs are chosen after onCreate has fixed the environment.
		serviceConstants.setServiceUrls(this);

		// if env changing, reset various values
		if (mUserPreferences.isLastEnvDevEnv() != mIsDevEnv) {
			CustomLog.i(TAG, "Env changing from " + (mUserPreferences.isLastEnvDevEnv() ? "DEV" : "PROD") + " to " + (serviceConstants.isDevEnv() ? "DEV" : "PROD") + " resetting timestamps to force refresh feeds");
			// Clears the Lucie token, store order, subscription type, verification and community
			// id. It sets the sponsored and recipe fetch timestamps to the min_date resource,
			// removes the favorites timestamp and deletes the cached settings file, so the next
			// fetches start over.
			mUserPreferences.setLucieToken(null);
			mUserPreferences.setStoreOrderId(null);
			mUserPreferences.setStoreSubscriptionType(PurchaseConstants.SubscriptionType.UNKNOWN);
			mUserPreferences.setLucieAccountVerified(false);

			mUserPreferences.setCommunityId(null);
			String minDateString = getResources().getString(R.string.min_date);
			mUserPreferences.setTimeStampAsESTString("lastSponsoredRecipesFetchAt", minDateString);
			PreferenceManager.getDefaultSharedPreferences(this).edit().remove("lastFavoritesRecipesFetchAt").commit();
			mUserPreferences.setTimeStampAsESTString("lastRecipesFetchAt", minDateString);
			FetchPdpSettingsTask.deleteCachedSettingsFile(this);
		}

		// Saved after the comparison above, so the next launch compares against this launch's
		// environment.
		mUserPreferences.setLastEnvDevEnv(mIsDevEnv);

		String lastVersion = mUserPreferences.getInstalledBuildVersion();
		String thisVersion = OSUtils.getBuildVersion(this);

		// Any null or different version requests re-registration. For example, a first launch
		// (lastVersion null) or an upgrade sets the reset flag, while the same version clears it.
		if (lastVersion == null || thisVersion == null || !thisVersion.equals(lastVersion)) {
			CustomLog.d(TAG, "lastVersion=" + lastVersion + " thisVersion=" + thisVersion + " resetting gcm registration");
			mUserPreferences.resetGCMRegistration(true);
		} else {
			mUserPreferences.resetGCMRegistration(false);
		}
		// The device id is generated once and stored; later launches reuse the stored value.
		setupDeviceID();
		comScore.setAppContext(getApplicationContext());
		comScore.setSecure(true);
		comScore.Start();
		TrackingHelper.configureAppMeasurement(RealSimpleNttcApplication.this);
		TrackingHelper.getStateTracker().setSignedIn(isSignedIn());
		ServiceFactory.createLucieConfiguration(this);

		// Binding happens before the local receivers are registered; a settings-success broadcast
		// only acts once the binder has connected.
		setupGCMNotification();
		registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// One filter for each action, all sent to the same receiver.
		mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, new IntentFilter("com.alralor.realsimple.nttc.downloader.network_connected"));
		mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.success"));
		mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, new IntentFilter("com.alralor.realsimple.nttc.downloader.pdp.settings.failed"));

		// Runs last because it overwrites the installed build version that the check above has
		// already read.
		saveAppLaunchTimeStamp();

		return true;

	}

	/**
	 * Records a launch entry through the DAO; the returned launch type is only logged.
	 */
	protected void saveAppLaunchTimeStamp() {

		String buildVersion = OSUtils.getBuildVersion(this);
		String launchType = mDatabaseHelper.getAccessTimeStampDao().saveAccessTimeStamp(buildVersion);
		CustomLog.d(TAG, "saveAppLaunchTimeStamp: buildVersion=" + buildVersion + " Launch Type: " + launchType);

		boolean isFirstRun = mUserPreferences.isFirstRun();
		// set first run here so that we don't refire the log event.
		if (isFirstRun) {
			// Cleared after the first launch so the first-run state is reported once.
			mUserPreferences.setFirstRun(false);
		}

		mUserPreferences.setInstalledBuildVersion(buildVersion);
	}

	/**
	 * Falls back to ServiceFactory when called before didFinishLaunchingWithOptions has assigned
	 * the field.
	 */
	public IUserPreferences getUserPreferences() {
		if (mUserPreferences != null) {
			return mUserPreferences;
		} else {
			mUserPreferences = ServiceFactory.getUserPreferences();
			return mUserPreferences;
		}
	}

	/**
	 * Reuses the stored device id; only when none is stored is an encrypted id computed and saved.
	 */
	private void setupDeviceID() {
		deviceID = mUserPreferences.getDeviceId();

		if (deviceID == null) {
			deviceID = AppConfiguration.getEncryptedDeviceId(this);
			mUserPreferences.setDeviceId(deviceID);
		}
	}

	/**
	 * The check-and-create is not synchronized itself; the startup call is made inside
	 * synchronized(this).
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = DatabaseHelper.init(this);
			mDatabaseHelper.setupDao();
		}
		return mDatabaseHelper;
	}


	/**
	 * Any exception, including one from preferences not yet assigned, gives false.
	 */
	public boolean isSignedIn() {
		boolean result = false;
		try {
			result = mUserPreferences.isSignedIn();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Same fallback as isSignedIn: any exception gives false.
	 */
	public boolean isCommunitySignedIn() {
		boolean result = false;
		try {
			result = mUserPreferences.isCommunitySignedIn();
		} catch (Exception e) {

		}
		return result;
	}

	public com.alralor.sdk.gcm.GCMIntentService.GCMBinder getGCMBinder() {
		return mGCMBinder;
	}

	/**
	 * The externally supplied sender id wins; a null or empty one falls back to the
	 * echo_google_app_id string resource.
	 */
	public String getGCMSenderId() {

		String echoGCMSenderId = ServiceConstants.getInstance().getEchoGCMSenderId();
		if (TextUtils.isEmpty(echoGCMSenderId)) {
			CustomLog.d(TAG, "echoGCMSenderId is not found in external settings. Using the the value from settings.xml");
			echoGCMSenderId = getResources().getString(R.string.echo_google_app_id);
		}
		return echoGCMSenderId;
	}

	/**
	 * Returns the ServiceConstants value unchanged, even when it is null or empty.
	 */
	public String getEchoRegistrationUrl() {
		String echoUrl = ServiceConstants.getInstance().getEchoRegistrationUrl();
		if (TextUtils.isEmpty(echoUrl)) {
			CustomLog.d(TAG, "echoUrl is not found in external settings. Using the the value from settings.xml");
		}
		return echoUrl;
	}

	/**
	 * Tries three sources in order: the in-memory constants, the cached settings file (which
	 * repopulates ServiceConstants), then the string resource.
	 */
	public String loadGCMSenderId() {
		String echoGCMSenderId = ServiceConstants.getInstance().getEchoGCMSenderId();
		if (TextUtils.isEmpty(echoGCMSenderId)) {
			CustomLog.d(TAG, "echoGCMSenderId is not found in external settings. loading settings from cache");
			// load it from cached file if service constants are not available
			FetchPdpSettingsTask.readSettingsFromCachedFile(this, false);
			echoGCMSenderId = ServiceConstants.getInstance().getEchoGCMSenderId();
			if (TextUtils.isEmpty(echoGCMSenderId)) {
				CustomLog.d(TAG, "echoGCMSenderId is not found in external settings. Using the the value from settings.xml");
				echoGCMSenderId = getResources().getString(R.string.echo_google_app_id);
			}
		}
		return echoGCMSenderId;
	}

	public void setupGCMNotification() {
		mGCMServiceConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
										   IBinder service) {
				mGCMBinder = (com.alralor.sdk.gcm.GCMIntentService.GCMBinder) service;
				GCMSettings settings = mGCMBinder.getSettings();
				// A non-empty stored token counts as already registered, which lets
				// setupEchoNotificationServer skip a new registration.
				String gcmToken = settings.getRegistrationId(RealSimpleNttcApplication.this);
				if (!TextUtils.isEmpty(gcmToken)) {
					mRegisteredWithEchoServer = true;
				}
				else {
					mRegisteredWithEchoServer = false;
				}
				CustomLog.d(TAG, String.format("setupGCMNotification: GCM service Initialized. Current ID is: %s", settings.getRegistrationId(RealSimpleNttcApplication.this)));
				// Dots become hyphens, e.g. "com.alralor.realsimple.nttc" becomes
				// "com-timeinc-realsimple-nttc".
				String appIdentifier = getPackageName().replaceAll("\\.", "-");
				settings.setAppIdentifier(appIdentifier);
				settings.setSSLKeystoreResId(R.raw.gcm);
				settings.setSSLKeystorePassword(RealSimpleNttcApplication.this.getResources().getString(R.string.gcm_keystore_password));
				settings.setUserLucieIdentifier(ServiceFactory.getUserPreferences().getCommunityId());
				settings.setDeviceIdentifier(AppConfiguration.getEncryptedDeviceId(getApplicationContext()));

				// These preferences hold the values saved by the last successful
				// onGCMRegistration, or null after an unregistration; setupEchoNotificationServer
				// compares fresh values against them.
				settings.setSender(mUserPreferences.getGCMSenderId());
				settings.setRegistrationUrl(mUserPreferences.getEchoRegistrationUrl());

				mGCMBinder.setListener(RealSimpleNttcApplication.this);
				// Re-probes the network and broadcasts network_connected if it is reachable.
				checkNetworkConnectionAsync(true);

			}

			// Clearing the binder turns both registration methods into no-ops until the service
			// reconnects.
			public void onServiceDisconnected(ComponentName className) {
				CustomLog.d(TAG, "setupGCMNotification: onServiceConnected: component name:" + className);
				mGCMBinder = null;
			}

		};

		CustomLog.d(TAG, "setupGCMNotification: bindService GCMIntentService");
		Intent i = new Intent(this, GCMIntentService.class);
		bindService(i, mGCMServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Registers only when the binder exists and no registration is recorded. It pushes the current
	 * sender, URL and community id into the settings, then calls register; the outcome arrives in
	 * onGCMRegistration or onGCMError. Exceptions are logged and dropped.
	 */
	protected void registerWithEchoNotificationServer() {

		CustomLog.d(TAG, "registerWithEchoNotificationServer mGCMBinder " + ((mGCMBinder == null) ? "is null" : "is not null") + " mRegisteredWithEchoServer=" + mRegisteredWithEchoServer);
		if (mGCMBinder != null) {
			GCMSettings settings = mGCMBinder.getSettings();
			if (!mRegisteredWithEchoServer) {

				try {
					String gcmSenderId = getGCMSenderId();
					String echoNotificationUrl = getEchoRegistrationUrl();

					settings.setSender(gcmSenderId);
					settings.setRegistrationUrl(echoNotificationUrl);
					settings.setUserLucieIdentifier(ServiceFactory.getUserPreferences().getCommunityId());

					CustomLog.d(TAG, String.format("registerWithEchoNotificationServer registering with GCMService: Visitor ID:%s LucieId: %s senderId: %s echoUrl: %s registrationId=%s", settings.getDeviceIdentifier(), settings.getUserLucieIdentifier(), settings.getSender(), settings.getRegistrationUrl(), settings.getRegistrationId(this)));

					mGCMBinder.setListener(RealSimpleNttcApplication.this);
					mGCMBinder.register();
				} catch (Exception ignore) {
					CustomLog.e(TAG, "registerWithEchoNotificationServer/register Error: " + ignore.getMessage());
				}
			} else {

				CustomLog.d(TAG, String.format("registerWithEchoNotificationServer registered with GCMService: Visitor ID:%s LucieId: %s senderId: %s echoUrl: %s registrationId=%s", settings.getDeviceIdentifier(), settings.getUserLucieIdentifier(), settings.getSender(), settings.getRegistrationUrl(), settings.getRegistrationId(this)));
			}

		}
	}

	/**
	 * Registers directly when the reset flag is unset and either no registration exists or nothing
	 * changed; otherwise it unregisters first. Example: registered with sender A, settings now
	 * give B, flag unset. The condition is false, so it unregisters, and onGCMUnregistration's
	 * callback registers with B. When registered and unchanged, registerWithEchoNotificationServer
	 * only logs.
	 */
	protected void setupEchoNotificationServer() {

		CustomLog.d(TAG, "setupEchoNotificationServer mGCMBinder " + ((mGCMBinder == null) ? "is null" : "is not null") + " mRegisteredWithEchoServer=" + mRegisteredWithEchoServer);
		if (mGCMBinder != null) {
			GCMSettings settings = mGCMBinder.getSettings();
			String gcmSenderId = getGCMSenderId();
			String echoNotificationUrl = getEchoRegistrationUrl();
			boolean senderIdHasChanged = false;
			boolean registrationUrlHasChanged = false;


			String currentGcmSenderId = settings.getSender();
			String currentEchoNotificationUrl = settings.getRegistrationUrl();

			// A null current sender counts as changed; the URL check below works the same way.
			if (currentGcmSenderId == null || !currentGcmSenderId.equals(gcmSenderId)) {
				CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo senderId has changed from " + currentGcmSenderId + " to " + gcmSenderId + " ; will update registration with GCMService");
				senderIdHasChanged = true;
			}

			if (currentEchoNotificationUrl == null || !currentEchoNotificationUrl.equals(echoNotificationUrl)) {
				CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo registrationUrl has changed from " + currentEchoNotificationUrl + " to " + echoNotificationUrl + " ; will update registration with GCMService");
				registrationUrlHasChanged = true;
			}

			if (mUserPreferences.isResetGCMRegistration()) {
				CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo resetGCMRegistration is set; will update registration with GCMService");
			}

			if (!mUserPreferences.isResetGCMRegistration() &&
					(mRegisteredWithEchoServer == false || (!registrationUrlHasChanged && !senderIdHasChanged))) {
				registerWithEchoNotificationServer();
			} else {
				try {
					// Pending is set before unregister so the callback re-registers; the
					// registered flag is cleared so that registration is not skipped as already
					// done.
					mRegistrationPending = true;
					mRegisteredWithEchoServer = false;
					mGCMUnregisterCallback = new GCMUnregisterCallback();
					mGCMBinder.unregister();
				} catch (Exception ignore) {
					CustomLog.e(TAG, "setupEchoNotificationServer gcmBinder.unregister Error: " + ignore.getMessage());
				}
			}
		}
	}

	/**
	 * Lets a push identical to the last one be shown again.
	 */
	public void resetLastGCMPayloadAttributes() {
		mLastGCMPayload = null;
		mLastGCMDeepLinkURL = null;
	}

	@Override
	public void onGCMMessage(String message, Bundle data) {

		boolean notificationsAreEnabled = mUserPreferences.isNotificationsEnabled();

		String payload = data.getString("data.fields");
		String deepLinkUrl = data.getString("data.DeepLinkURL");
		// A repeat of either the payload or the deep link drops the message, and both fields are
		// replaced only when a message is accepted. Example: the same deep link with a new payload
		// is still dropped by the second check.
		if (mLastGCMPayload != null && payload != null && mLastGCMPayload.equals(payload)) {
			CustomLog.d(TAG, String.format("Skipping duplicate msg with payload: Enabled=%s GCM Registration: Got GCM Message:  %s (%s)",
					notificationsAreEnabled, message, payload));
		} else if (mLastGCMDeepLinkURL != null && deepLinkUrl != null && mLastGCMDeepLinkURL.equals(deepLinkUrl)) {
			CustomLog.d(TAG, String.format("Skipping duplicate msg with DeepLinkURL: Enabled=%s GCM Registration: Got GCM Message:  %s (%s)",
					notificationsAreEnabled, message, deepLinkUrl));
		} else {
			mLastGCMPayload = payload;
			mLastGCMDeepLinkURL = deepLinkUrl;
			CustomLog.d(TAG, String.format("Enabled=%s GCM Registration: Got GCM Message:  %s (%s)",
					notificationsAreEnabled, message, data.toString()));

			RealSimpleNttcApplication myApp = RealSimpleNttcApplication.getInstance();
			String gcmSenderId = myApp.loadGCMSenderId();
			EchoPayload echoPayload = new EchoPayload();
			// A payload is parsed with ";" as separator; without one, only the deep link is kept
			// and the campaign id is empty; with neither, the payload stays empty.
			if (payload != null) {
				echoPayload = EchoPayload.fromString(payload, ";");
			} else if (deepLinkUrl != null) {
				echoPayload.setDeepLinkUrl(deepLinkUrl);
				echoPayload.setCampaignId("");
			}

			// Tracking runs even when notifications are disabled; only the notification itself
			// depends on the preference.
			TrackingHelper.trackPushNotificationAction(this, "notification-" + echoPayload.getCampaignId());


			if (notificationsAreEnabled) {
				Intent targetIntent = null;
				if (echoPayload != null) {
					targetIntent = new Intent(RealSimpleNttcApplication.this, ParseDeepLinkActivity.class);
					CustomLog.i(TAG, "GCM Registration: deepLinkUrl=" + payload);
					// The deep link becomes the intent data for ParseDeepLinkActivity, and the
					// campaign id travels as an extra.
					targetIntent.setData(Uri.parse(echoPayload.getDeepLinkUrl()));
					targetIntent.putExtra("mCampaignId", echoPayload.getCampaignId());

				} else {
					targetIntent = new Intent(RealSimpleNttcApplication.this, SplashActivity.class);

				}

				GCMNotificationHelper helper = GCMNotificationHelper.getStatusBarNotificationResponder(
						this, R.drawable.ic_stat_notification_icon, RealSimpleNttcApplication.class,
						targetIntent
				);
				helper.run(getString(R.string.app_name), message);
				// Set only when a notification was actually posted.
				RecipeDownloadSessionState.getInstance().setGcmNotificationReceived(true);
			}
		}
	}

	@Override
	public void onGCMRegistration() {
		// Counts as registered only when the settings carry both a sender and a URL. It then saves
		// them so the next bind restores them and setupEchoNotificationServer can compare against
		// them.
		GCMSettings settings = mGCMBinder.getSettings();
		if (TextUtils.isEmpty(settings.getRegistrationUrl()) || TextUtils.isEmpty(settings.getSender())) {
			CustomLog.d(TAG, String.format("GCM Registration successful but sender or registrationUrl is empty. token: %s", settings.getRegistrationId(this)));
		} else {
			mRegisteredWithEchoServer = true;
			String gcmSenderId = getGCMSenderId();
			String echoNotificationUrl = getEchoRegistrationUrl();

			mUserPreferences.setGCMSenderId(gcmSenderId);
			mUserPreferences.setEchoRegistrationUrl(echoNotificationUrl);

			CustomLog.d(TAG, String.format("GCM Registration successful. token: %s", settings.getRegistrationId(this)));
		}
	}

	@Override
	public void onGCMUnregistration() {

		// Clearing the saved sender and URL makes the next setupEchoNotificationServer comparison
		// treat both as changed.
		mUserPreferences.setGCMSenderId(null);
		mUserPreferences.setEchoRegistrationUrl(null);
		mRegisteredWithEchoServer = false;
		CustomLog.d(TAG, String.format("GCM Registration unregister successful."));

		// Non-null only after setupEchoNotificationServer took the unregister path.
		if (mGCMUnregisterCallback != null) {
			mGCMUnregisterCallback.onUnregisterSuccess();
		}
	}

	@Override
	public void onGCMError(String error) {
		CustomLog.e(TAG + ".onGCMError", String.format("GCM Registration- Notification Error %s", error));
	}

	protected class GCMUnregisterCallback {

		/**
		 * The pending guard makes this re-register at most once per unregister request, even if
		 * unregistration is reported again.
		 */
		public void onUnregisterSuccess() {
			CustomLog.d(TAG, "echo onUnregisterSuccess mRegistrationPending=" + mRegistrationPending);
			if (mRegistrationPending) {
				mRegistrationPending = false;
				registerWithEchoNotificationServer();
			}
		}
	}

	protected void broadcastIntent(String intentId, String extraToken, String extraTokenValue) {
		Intent localIntent = new Intent(intentId);
		// The extra is added only for a non-empty key; with the null key from
		// checkNetworkConnectionAsync, the intent carries only its action.
		if (!TextUtils.isEmpty(extraToken)) {
			localIntent.putExtra(extraToken, extraTokenValue);
		}
		CustomLog.d(TAG, ": broadcastIntent 1: " + intentId);
		mLocalBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Starts crash reporting only if mNetConnected is already true. It is called only from
	 * didFinishLaunchingWithOptions, so a launch without network leaves it unstarted in this
	 * class's flow.
	 */
	protected void startCrashlytics() {
		boolean isNetworkReachable = isNetConnected();
		CustomLog.d(TAG, "startCrashlytics isNetConnected=" + isNetworkReachable);
		if (isNetworkReachable) {
			try {
				Crashlytics.start(this);
			} catch (Exception ignore) {
				CustomLog.e(TAG, "Crashlytics.start error:" + ignore.getMessage());
			}
		}
	}

	/**
	 * Runs synchronously on the caller's thread; the flag decides whether a reachable result is
	 * also broadcast locally.
	 */
	public void checkNetworkConnectionAsync(boolean broadcastFlag) {

		if (NetworkUtils.isNetworkReachable(this)) {
			CustomLog.d(TAG, "checkNetworkConnectionAsync. Network reachable. broadcastFlag="+broadcastFlag);
			mNetConnected = true;

			if ( broadcastFlag ) {
				broadcastIntent("com.alralor.realsimple.nttc.downloader.network_connected", null, "");
			}

		} else {
			CustomLog.d(TAG, "checkNetworkConnectionAsync. Network not reachable. broadcastFlag="+broadcastFlag);
			mNetConnected = false;
		}
	}

	public boolean isNetConnected() {
		return mNetConnected;
	}

	/**
	 * Records the current network type in the tracking state on every connected broadcast.
	 */
	private void trackCurrentNetworkState() {
		TrackingHelper.getStateTracker();
		TrackingHelper.StateTracker.setNetworkStateType(NetworkUtils.getNetworkState(getApplicationContext()));
	}

	public void setCurrentNetConnectionSlow(boolean slow) {
		mCurrentNetConnectionIsSlow = slow;
	}

	/**
	 * Held in memory only and lost when the process ends.
	 */
	private String mSearchToken = null;

	public String getSearchToken() {
		return mSearchToken;

	}

	public void setSearchToken(String searchToken) {
		mSearchToken = searchToken;
	}

	/**
	 * Kept in memory, so it resets with each new process.
	 */
	public boolean isPurchaseSetupErrorMessageShown() {
		return mPurchaseSetupErrorMessageShown;
	}

	public void setPurchaseSetupErrorMessageShown(boolean purchaseSetupErrorMessageShown) {
		mPurchaseSetupErrorMessageShown = purchaseSetupErrorMessageShown;
	}

}
