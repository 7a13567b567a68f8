package com.alralor.realsimple.nttc.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.ui.activity.BaseActivity;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.RecipeDetailStepsActivity;
import com.alralor.realsimple.nttc.ui.activity.SettingsActivity;

public class NavigationUtil {
	private static final String TAG = NavigationUtil.class.getCanonicalName() ; 
	
	 /** 
	 * 
	 * Place to do go to Activity transition.
	 *  
	 * @NOTE DO NOT PASS IN startActivityForResult(Intent, RequestCode) AS "RequestCode" ;
	 * 
	 */
	
	private static IUserPreferences mUserPreferences = ServiceFactory.getUserPreferences();
	
	public NavigationUtil() {
	}
	   
	/** 
	 * Launches the Home Screen, clearing the activities on top of it.
	 */
	public static void startHomeActivity(Activity ctx, Bundle bundle) {
		Intent i = null;
		i = new Intent(ctx, HomeActivity.class) ;
		if (bundle!=null) {
			i.putExtras(bundle) ;
		}
		// If a HomeActivity is already in the task, the activities above it are finished.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	
	public static void startRecipeDetailStepsActivity(Activity ctxt, Bundle bundle) {
		Intent i = null;
		i = new Intent(ctxt, RecipeDetailStepsActivity.class) ;
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Bundle.getInt returns 0 when the key is absent, so a missing code still starts for a
		// result with code 0.
		int iRequestCode = bundle != null ? bundle.getInt("ActivityForResultRequest.key") : 0;
		if (bundle!=null) {
			i.putExtras(bundle) ;
		}

		ctxt.startActivityForResult(i,iRequestCode);
	}
	
	
	 /** 
	 * Launches the Settings Screen.
	 * 
	 * If the extras carry an integer request code, the screen is started for a result.
	 * 
	 */
	public static void startSettingsActivity(BaseActivity ctx, Bundle extras) {
		Intent i = null;
		Integer resultActivityCode = null ;
				
		//Intent(Context from, Class to)
		i = new Intent(ctx, SettingsActivity.class) ; 
		// Brings an existing SettingsActivity forward instead of stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	     
		 
		String key = "ActivityForResultRequest.key";
		if (extras != null){
			// A non-Integer value stored under this key throws ClassCastException.
			resultActivityCode  = (Integer) extras.get(key);			
		}     
		if (resultActivityCode != null){
			ctx.startActivityForResult(i,resultActivityCode);
		}else {
			ctx.startActivity(i) ;
		}
	}

	
	
	public static void signOut(BaseActivity ctxt, Bundle extras){
		// Credentials and store state are cleared before the community service is recreated and
		// the tracker is marked signed out.
		mUserPreferences.setLucieToken(null);
		mUserPreferences.setStoreOrderId(null);
		mUserPreferences.setStoreSubscriptionType(PurchaseConstants.SubscriptionType.UNKNOWN);
		
		// reset the community service
		ServiceFactory.createCommunityService(ctxt);
		
		TrackingHelper.getStateTracker().setSignedIn(false);
		TrackingHelper.trackRegistrationEvent("logout-success");
		
	}


}
