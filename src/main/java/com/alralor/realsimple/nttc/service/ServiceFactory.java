/*
 * Holds static instances shared across the app: the Lucie configuration, the community service,
 * the ORM connection source and the user preferences. The create methods build these from
 * ServiceConstants values and app string resources. The getters hand back those same instances, so
 * every caller sees later changes. Call order matters: createUserPreferences must run before the
 * community service is created, because creation reads the Lucie token from the preferences, and
 * getLucieConfiguration returns null until createLucieConfiguration has run.
 */
package com.alralor.realsimple.nttc.service;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.SecurePreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.util.AppConfiguration;

public class ServiceFactory {

    private static final String TAG = ServiceFactory.class.getSimpleName();

    // community
    private static CommunityService sCommunityService;
    
    // lucie 
    private static LucieConfiguration sLucieConfiguration;

    // ORM
    private static ConnectionSource sConnectionSource;

    // user preferences
    private static IUserPreferences sUserPreferences;
    
    /************************************************************************
     * lucie configuration
     ************************************************************************/

    public static LucieConfiguration getLucieConfiguration() {
        return sLucieConfiguration;
    }

    public static void createLucieConfiguration(Context aContext) {
        Resources res = aContext.getResources();
        ServiceConstants serviceConstants = ServiceConstants.getInstance();
        // An existing configuration is updated in place, so holders of it, such as
        // RegistrationService tasks, see the new URL, IDs and keys; only the first call constructs
        // one.
        if (sLucieConfiguration != null) {
            // Only the connection fields are rewritten here; username, password and new customer
            // set by earlier callers keep their values.
            sLucieConfiguration.setBaseUrl(serviceConstants.getLucieUrl());
            sLucieConfiguration.setAppID(serviceConstants.getLucieAppId());
            sLucieConfiguration.setMagCode(res.getString(R.string.magcode));
            sLucieConfiguration.setKioskAppID(res.getString(R.string.kioskAppID));
            sLucieConfiguration.setLucieCreateKey(getLucieCreateToken());
            sLucieConfiguration.setLucieQueryKey(getLucieQueryToken());
        } else {
            LucieConfiguration luConf = new LucieConfiguration(serviceConstants.getLucieUrl(),
                    serviceConstants.getLucieAppId(), res.getString(R.string.magcode), res.getString(R.string.kioskAppID),
                    getLucieCreateToken(), getLucieQueryToken());
            sLucieConfiguration = luConf;
        }
    }

    private static String getLucieCreateToken() {
        // Returns a constant string that is passed to the configuration as the Lucie create key.
        return "YOUR_LUCIE_CREATE_KEY";
    }

    private static String getLucieQueryToken() {
        // Returns a constant string that is passed to the configuration as the Lucie query key.
        return "YOUR_LUCIE_QUERY_KEY";
    }

    /************************************************************************
     * community service / utils
     ************************************************************************/

    public static void createCommunityService(Context aContext) {
        try {
            String communityUrl = ServiceConstants.getInstance().getCommunityUrl();
            String lucieAppId = ServiceConstants.getInstance().getLucieAppId();
            String communitySectionId = ServiceConstants.getInstance().getCommunitySectionId();
            // Requires createUserPreferences to have run; otherwise getUserPreferences() is null
            // and a NullPointerException escapes, since only CommunityException is caught.
            String token = getUserPreferences().getLucieToken();
            sCommunityService = new CommunityService(communityUrl, lucieAppId, communitySectionId,
                    token);
        } catch (CommunityException ignore) {
            CustomLog.e(TAG, "could not create communityService: " + ignore.getMessage());
            // Leaving the field null makes getCommunityService return null and try creation again
            // on its next call.
            sCommunityService = null;
        }
    }

    public static CommunityService getCommunityService(Context aContext) {
        // Creates the service on first use; aContext is only passed along.
        if (sCommunityService == null) {
            createCommunityService(aContext);
        }
        return sCommunityService;
    }

    /************************************************************************
     * ORM Connection source
     ************************************************************************/

    public static void setConnectionSource(ConnectionSource aConnectionSource) {
        // Replaces any earlier connection source.
        sConnectionSource = aConnectionSource;
    }

    /************************************************************************
     * user preferences
     ************************************************************************/

    public static IUserPreferences getUserPreferences() {
        return sUserPreferences;
    }

    public static void createUserPreferences(Context aContext) {
        // Only the first call creates the preferences; later calls keep the existing instance
        // whatever context they pass.
        if (sUserPreferences == null) {
            // The encrypted device id from AppConfiguration is handed to SecurePreferences along
            // with the context.
            sUserPreferences = new SecurePreferences(aContext, AppConfiguration
                    .getEncryptedDeviceId(aContext), true);
        }
    }
}
