/*
 * Copies a PdpSettings object's values into the ServiceConstants singleton. didLoadServerSettings
 * then creates the Lucie configuration, configures tracking and records the signed-in state.
 */
package com.alralor.realsimple.nttc.util;

import android.content.Context;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.settings.PdpSettings;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;

import java.util.Map;

public class PdpSettingsHelper {

	/**
	 * Each value is passed through unchecked, so pdpSettings and its stores map must not be null.
	 */
	public void loadServiceConstants(Context context, PdpSettings pdpSettings) {
		ServiceConstants serviceConstants =ServiceConstants.getInstance();

		serviceConstants.setRecipeDynamicBaseUrl(pdpSettings.getRecipeSearchFeedUrl());
		serviceConstants.setRecipeDynamicSinceQualifier(pdpSettings.getRecipeSearchSinceQualifier());
		serviceConstants.setRecipeStaticBaseUrl(pdpSettings.getRecipeStaticBaseUrl());
		serviceConstants.setSponsoredRecipeBaseUrl(pdpSettings.getSponsorFeedUrl());

		// lucie

		serviceConstants.setLucieUrl(pdpSettings.getLucieBaseUrl());
		serviceConstants.setLucieAppId(pdpSettings.getLucieAppId());

		// community

		serviceConstants.setCommunityUrl(pdpSettings.getCommunityUrl());
		serviceConstants.setCommunitySectionId(pdpSettings.getCommunitySectionId());

		// echo push
		serviceConstants.setEchoRegistrationUrl(pdpSettings.getEchoUrl());
		serviceConstants.setEchoGCMSenderId(pdpSettings.getEchoGcmSenderId());

		// store settings
		String rs_play_store = context.getResources().getString(R.string.rs_play_store);
		Map<String, RSStoreSetting> storeMap = pdpSettings.getStoresMap();
		// The store entry is keyed by the rs_play_store string resource; when the map lacks that
		// key, get returns null and null is stored as the store settings.
		RSStoreSetting settingsValue = storeMap.get(rs_play_store);
		serviceConstants.setStoreSettings(settingsValue);

		serviceConstants.setOmnitureTrackingServer(pdpSettings.getOmnitureTrackingServer());
		serviceConstants.setOmnitureTrackingAccount(pdpSettings.getOmnitureAccount());

		// recipe feed availability
		serviceConstants.setRecipeFeedAvailable(pdpSettings.isRecipeFeedAvailable());
		serviceConstants.setServerDownMessage(pdpSettings.getServerDownMessage());
	}

	/**
	 * Runs in a fixed order: Lucie configuration first, then tracking setup, then the tracker's
	 * signed-in flag set to the given value.
	 */
	public void didLoadServerSettings(Context context, boolean signedIn) {
		ServiceFactory.createLucieConfiguration(context);

		TrackingHelper.configureAppMeasurement(context);

		// Update the signed in flag used for tracking
		TrackingHelper.getStateTracker().setSignedIn(signedIn);
	}
}
