package com.alralor.realsimple.nttc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.model.dto.RecipeSelectionCriteria;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This handles launching the application via a deep link 
 *  - Checks for deep link navigation, and creates (navigation) route intent 
 *  - Finishes self and redirects to correct screen
 */
public class ParseDeepLinkActivity extends Activity {
	private static final String TAG = ParseDeepLinkActivity.class.getSimpleName();
	
	protected Intent mRouteIntent = null;
	protected Bundle mRouteExtras = null;
	protected String mCampaignId = ""; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent inboundIntent = getIntent();
		RealSimpleNttcApplication realSimpleApp = RealSimpleNttcApplication.getInstance();
		// Both branches track the campaign and reset the last GCM payload before navigating.
		if (createRouteIntent(inboundIntent)) {
			TrackingHelper.trackPushNotificationDeepLink(this, mCampaignId);
			realSimpleApp.resetLastGCMPayloadAttributes();
			
			NavigationUtil.startHomeActivity(this, mRouteExtras);
		} else {
			// Redirect to the correct page via the SplashActivity
			mRouteIntent = new Intent();
			mRouteIntent.setClass(getApplicationContext(), SplashActivity.class);
			
			TrackingHelper.trackPushNotificationDeepLink(this, mCampaignId);
			realSimpleApp.resetLastGCMPayloadAttributes();
			
			startActivity(mRouteIntent);
		}
		
		// This screen always finishes itself after routing, so it never stays on the back stack.
		finish();
	}

	/**
	 * Parse the received Intent for deep link navigation uri string and create the route intent
	 * @param inIntent - the inbound (received) Intent
	 * @return whether to navigate with the route extras
	 */
	private boolean createRouteIntent(Intent inIntent) {
		CustomLog.d(TAG, "createRouteIntent()");
		
		// default return code
		boolean doNavigate = true;
 
		// retrieve Scheme and Host from the incoming Intent's data URI
		// build the route intent from this
		Uri data = inIntent.getData();
		// The campaign id is null when the extra is absent and is passed to tracking as it is.
		mCampaignId = inIntent.getStringExtra("mCampaignId");
		String scheme = null;
		String host = null;
		// An empty default keeps params.size() valid when the intent has no data URI.
		List<String> params = new ArrayList<String>();
        if (data != null) {
			scheme = data.getScheme();
			host = data.getHost();
			params = data.getPathSegments();
		}

		// The scheme must equal this resource exactly; any other scheme, or none, falls back to
		// channel_home.
		String myScheme = getResources().getString(R.string.deeplink_scheme_name);
		CustomLog.d(TAG, "createRouteIntent(): scheme=" + scheme + " host=" + host 
				+" paths=" + params 
				+ " campaignId=" + mCampaignId);
		
		mRouteIntent = new Intent();
		mRouteIntent.setClass(getApplicationContext(), HomeActivity.class);
		
		// populate extras
		mRouteExtras = new Bundle();
		// FROM_DEEP_NAV is set for every route, including the fallback.
		mRouteExtras.putBoolean(RecipeSelectionCriteria.FROM_DEEP_NAV, true);

		// parse the route elements
		if (myScheme != null && myScheme.equals(scheme)) {

			// host selects the deep link type, paths carry its parameters
	        // ((host)/(paths))
			if ("recipe".equals(host)) {		// recipeId
				// Only the first path segment is used; for "<scheme>://recipe/123" the recipe id
				// is "123". A recipe link with no segment sets no DEEP_LINK_TYPE.
				if (params.size() > 0) {
					mRouteExtras.putString(RecipeSelectionCriteria.RECIPE_ID_KEY, params.get(0));
					mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "recipe");
					
					// deep linking to recipe that is not premium content
					mRouteExtras.putBoolean(RecipeSelectionCriteria.PREMIUM_RECIPE, false);
				}
			}
			else if ("buy1".equals(host)) {				// pay wall Activation Modal (monthly)
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "pay_wall_month");
			}
			else if ("buy10".equals(host)) {				// Pay Wall Activation Modal (annual)
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "pay_wall_year");
			}
			else if ("close".equals(host)) {				// Pay Wall: Close
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "app_close");
			}
			else if ("restore".equals(host)) {			// Purchase flow: restore package
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "in_app_restore");
			}
			else if ("signin".equals(host)) {			// User signin to their account
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "app_signin");
			}
			else if ("info".equals(host)) {				// Info page in the app
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "app_info");
			}
			else if ("purchase".equals(host)) {			// Purchase options
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "app_purchase");
			}
			else if ("sponsor".equals(host)) {			// Recipes page for sponsor
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "channel_sponsored_recipes");
			}
			else {	// any other host goes to the channel home
				// Remark here: no data nor parameters required
				mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "channel_home");
			}
		} else {
			// No data URI or a foreign scheme routes to the channel home.
			mRouteExtras.putString(RecipeSelectionCriteria.DEEP_LINK_TYPE, "channel_home");
		}
		
		CustomLog.d(TAG, "createRouteIntent() parsed deepLink: DEEP_LINK_TYPE= " + mRouteExtras.getString(RecipeSelectionCriteria.DEEP_LINK_TYPE));

		return doNavigate;
	}
}
