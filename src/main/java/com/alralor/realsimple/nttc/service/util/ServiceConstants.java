/*
 * Holds the process-wide service settings: endpoints, app and sender ids, tracking settings, the
 * store setting, and recipe feed start dates. Callers set these values and read them back later.
 * getInstance creates one shared instance lazily. setIsDevEnv reads a boolean resource into a
 * static flag, and setServiceUrls uses that flag to choose dev or release start-date resources.
 * setIsDevEnv must therefore run first, or the release values are loaded. The start dates live in
 * static fields shared by all callers.
 */
package com.alralor.realsimple.nttc.service.util;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;

public class ServiceConstants {

    /**
     * Static and false by default, so the release resources apply until setIsDevEnv reads the
     * resource flag.
     */
    protected static boolean sIsDevEnv = false;

	/**
	 * Both dates stay null until setServiceUrls or the setters fill them.
	 */
	private static String sRecipeFeedsAbsoluteStartDate = null;
	private static String sRecipeFeedsDeltaStartDate = null;

    private String mLucieUrl = null;
    private String mEchoRegistrationUrl = null;
    private String mEchoGCMSenderId = null;
    private String mCommunityUrl = null;
    private String mCommunitySectionId = null;

    private String mRecipeStaticBaseUrl = null;
    private String mRecipeDynamicBaseUrl = null;
    private String mRecipeDynamicSinceQualifier = null;

    private String mSponsoredRecipeBaseUrl = null;

    private String mLucieAppId = null;

    private String mOmnitureTrackingServer = null;
    private String mOmnitureTrackingAccount = null;
    private String serverDownMessage;

    private boolean mRecipeFeedAvailable;

    /**
     * Package-private, so classes in this package can read it directly as well as through
     * getStoreSetting.
     */
    RSStoreSetting mStoreSetting = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ServiceConstants() {}

    public boolean isDevEnv() {
        return sIsDevEnv;
    }

    public void setIsDevEnv(Context context) {
        sIsDevEnv = context.getResources().getBoolean(R.bool.in_devel_env);
    }

	/**
	 * set the start date for the delta recipe feeds query
     *
	 * @param recipeFeedsDeltaStartDate recipe feeds delta start date
	 */
	public void setRecipeFeedsDeltaStartDate(String recipeFeedsDeltaStartDate) {
		sRecipeFeedsDeltaStartDate = recipeFeedsDeltaStartDate;
	}

	/**
	 * reset the delta start date to the absolute start date of the first recipe feed fetch
	 */
    public void resetRecipeFeedsDeltaDateToAbsoluteStart() {
		// After this call the delta date equals the absolute date. If setServiceUrls has not run
		// yet, both are null.
		ServiceConstants.sRecipeFeedsDeltaStartDate = ServiceConstants.sRecipeFeedsAbsoluteStartDate;
	}

	/**
	 * set business date designated as the absolute start of first recipe feed fetch
     *
	 * @param recipeFeedsAbsoluteStartDate recipe Feeds StartDate
	 */
	public static void setRecipeFeedsAbsoluteStartDate(String recipeFeedsAbsoluteStartDate) {
		// Static, so it can be called without an instance. setServiceUrls calls it with the
		// resource value.
		ServiceConstants.sRecipeFeedsAbsoluteStartDate = recipeFeedsAbsoluteStartDate;
	}

	public String getLucieUrl() {
		return mLucieUrl;
	}

	public void setLucieUrl(String lucieUrl) {
		mLucieUrl = lucieUrl;
	}

	public String getCommunityUrl() {
		return mCommunityUrl;
	}

	public void setCommunityUrl(String communityUrl) {
		mCommunityUrl = communityUrl;
	}

	public String getCommunitySectionId() {
		return mCommunitySectionId;
	}

	public void setCommunitySectionId(String communitySectionId) {
		mCommunitySectionId = communitySectionId;
	}

	public String getEchoRegistrationUrl() {
		return mEchoRegistrationUrl;
	}

	public void setEchoRegistrationUrl(String echoRegistrationUrl) {
		mEchoRegistrationUrl = echoRegistrationUrl;
	}


	public String getEchoGCMSenderId() {
		return mEchoGCMSenderId;
	}

	public void setEchoGCMSenderId(String echoGCMSenderId) {
		mEchoGCMSenderId = echoGCMSenderId;
	}

	public void setRecipeStaticBaseUrl(String recipeStaticBaseUrl) {
		mRecipeStaticBaseUrl = recipeStaticBaseUrl;
	}

	public String getRecipeDynamicBaseUrl() {
		return mRecipeDynamicBaseUrl;	
	}

	public void setRecipeDynamicBaseUrl(String recipeDynamicBaseUrl) {
		mRecipeDynamicBaseUrl = recipeDynamicBaseUrl;
	}

	public String getRecipeDynamicSinceQualifier() {
		return mRecipeDynamicSinceQualifier;
	}

	public void setRecipeDynamicSinceQualifier(String recipeDynamicSinceQualifier) {
		mRecipeDynamicSinceQualifier = recipeDynamicSinceQualifier;
	}

	public String getSponsoredRecipeBaseUrl() {
		return mSponsoredRecipeBaseUrl;
	}

	public void setSponsoredRecipeBaseUrl(String sponsoredRecipeBaseUrl) {
		mSponsoredRecipeBaseUrl = sponsoredRecipeBaseUrl;
	}

	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ServiceConstants instance = null;
	
	public static ServiceConstants getInstance() {
		
		// Creates the instance on the first call only; later calls return the same object.
		if (instance == null) {
			setInstance(new ServiceConstants());
		}
		return instance;
	}
	
	private static void setInstance(ServiceConstants newInstance) {
		instance = newInstance;
		
	}

    /**
     * Sets only the two recipe feed start dates. The resource pair is chosen by sIsDevEnv, so
     * setIsDevEnv(context) must be called before this.
     */
    public void setServiceUrls(final Context context) {
        final Resources r = context.getResources();
        if (sIsDevEnv) {
            setRecipeFeedsDeltaStartDate(r.getString(R.string.RECIPE_FEEDS_DELTA_START_DATE_DEV));
            setRecipeFeedsAbsoluteStartDate(r.getString(R.string.RECIPE_FEEDS_ABSOLUTE_START_DATE_DEV));
       } else {
            setRecipeFeedsDeltaStartDate(r.getString(R.string.RECIPE_FEEDS_DELTA_START_DATE_RELEASE));
            setRecipeFeedsAbsoluteStartDate(r.getString(R.string.RECIPE_FEEDS_ABSOLUTE_START_DATE_RELEASE));
        }
    }

  public String getLucieAppId() {
		return mLucieAppId;		
	}

	public void setLucieAppId(String lucieAppId) {
		mLucieAppId = lucieAppId;
	}

	public String getOmnitureTrackingServer() {
		return mOmnitureTrackingServer;
	}

	public void setOmnitureTrackingServer(String omnitureTrackingServer) {
		mOmnitureTrackingServer = omnitureTrackingServer;
	}

	public String getOmnitureTrackingAccount() {
		return mOmnitureTrackingAccount;
	}

	public void setOmnitureTrackingAccount(
			String omnitureTrackingAccount) {
		mOmnitureTrackingAccount = omnitureTrackingAccount;
	}

    public void setStoreSettings(final RSStoreSetting storeSettings) {
        this.mStoreSetting = storeSettings;
    }

    public RSStoreSetting getStoreSetting() {
        return mStoreSetting;
    }

  /**
   * False until setRecipeFeedAvailable(true) is called.
   */
  public boolean isRecipeFeedAvailable() {
        return mRecipeFeedAvailable;
    }

    public void setRecipeFeedAvailable(final boolean bIsRecipeFeedAvailable) {
        this.mRecipeFeedAvailable = bIsRecipeFeedAvailable;
    }

    public String getServerDownMessage() {
        return serverDownMessage;
    }

    public void setServerDownMessage(String serverDownMessage) {
        this.serverDownMessage = serverDownMessage;
    }
}
