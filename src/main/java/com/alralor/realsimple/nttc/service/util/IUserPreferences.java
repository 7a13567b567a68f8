/*
 * Contract for the stored user profile settings: environment and notification flags, first-run and
 * prebuilt-database markers, login, device and community identity, push sender registration, Lucie
 * token and subscriber data, in-app store purchase details, and per-feature acknowledgements.
 * CommunityHelper reads the Lucie token from an implementation obtained through ServiceFactory.
 */
package com.alralor.realsimple.nttc.service.util;

import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;

/**
 * UserPreferences Interface. Maintains all the User Profile 'preference' values.
 */
public interface IUserPreferences {

	public boolean isLastEnvDevEnv();

	public void setLastEnvDevEnv(boolean devEnv);

	public boolean isNotificationsEnabled();

	public void setNotificationsEnabled(boolean enabled);

	public void setFirstRun(boolean isFirstRun);

	public boolean isFirstRun();

	public void setPreBuildDbCopied(boolean preBuiltDbCopied);

	public boolean isPreBuildDbCopied();

	public void setLoginUsername(String loginUsername);

	public String getLoginUsername();

	public void setInstalledBuildVersion(String buildVersion);

	public String getInstalledBuildVersion();

	public void setGCMSenderId(String gcmSenderId);

	public String getGCMSenderId();

	public void resetGCMRegistration(boolean value);

	public boolean isResetGCMRegistration();

	public void setCommunityId(String communityId);

	public String getCommunityId();

	/**
	 * getString has no matching generic setter in this interface.
	 */
	public void putLong(String key, long value);

	public long getLong(String key);

	public String getString(String key);

	public boolean isSignedIn();

	/** Lucie information */

	public void setLucieToken(String token);

	/**
	 * CommunityHelper.getInstance reads this token and treats an empty value as no logged-in user.
	 */
	public String getLucieToken();

	public void setLucieSubscriberId(String subscriberId);

	public String getLucieSubscriberId();

	public void setLucieSubscriberType(String subscriberType);

	public String getLucieSubscriberType();

	public void setLucieSubscriberIsActive(boolean active);

	public boolean isLucieAccountVerified();

	/**
	 * The next auth check can be set in seconds or in milliseconds. Only the milliseconds value
	 * can be read back.
	 */
	public void setNextAuthCheckInSeconds(long nextAuthInSeconds);

	public void setNextAuthDateMillis(long millis);

	public long getNextAuthDateMillis();

	public boolean isCommunitySignedIn();

	public void setDeviceId(String deviceId);

	public String getDeviceId();

	/**
	 * Records a whole store purchase in one call. The order id, token, store name and account can
	 * then be read back through the getters below.
	 */
	public void setStorePurchase(boolean isPurchaseSccess, PurchaseConstants.SubscriptionType subscriptionType,
			final PurchaseConstants.InAppStore purchaseSource, String orderId, String orderToken, String purchaseStoreName,
			String purchaseAccount);

	public void setEchoRegistrationUrl(String registrationUrl);

	public void setTimeStampAsESTString(String timeStampKey, String timeStamp);

	public String getEchoRegistrationUrl();

	public boolean isStoreSignedIn();

	public void setStoreOrderId(String orderId);

	public String getStoreOrderId();

	public String getStoreOrderToken();

	public void setPurchaseStoreName(String purchaseStoreName);

	public String getPurchaseStoreName();

	public String getStoreAccountName();

	/**
	 * Overload that checks against a given store name.
	 */
	public boolean isStoreSignedIn(String purchaseStoreName);

	public PurchaseConstants.SubscriptionType getStoreSubscriptionType();

	public void setStoreSubscriptionType(PurchaseConstants.SubscriptionType subscriptionType);

	public void setLucieAccountVerified(boolean verified);

	/**
	 * Acknowledgements are stored and read per int feature type.
	 */
	public boolean isPremiumFeatureAcknowledged(int premiumFeatureType);

	public void setPremiumFeatureAcknowledged(int premiumFeatureType, boolean isAcknowledged);
}
