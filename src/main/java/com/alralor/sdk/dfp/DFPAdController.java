/*
 * Loads banner and interstitial ads from the Google Mobile Ads publisher classes for one ad unit,
 * hosted in one holder view. getAd and getInterstitialAd work the same way. Each reuses an ad
 * object cached as a tag on the holder or creates one, attaches a new DFPAdListener, builds a
 * request with optional custom targeting extras, and starts loading. The shared mDownloadInProcess
 * flag is set just before loading and cleared by the listener on load or failure. Until then it
 * blocks further requests on the same controller. The listener forwards load, failure, open, close
 * and leave-application events to the optional DFPAdCallBack.
 */
package com.alralor.sdk.dfp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.alralor.realsimple.nttc.util.CustomLog;

public class DFPAdController {

	protected static final String TAG = DFPAdController.class.getSimpleName();
	/**
	 * While this is null, neither request builder registers a test device.
	 */
	protected static final String DFP_TEST_DEVICE_ID = null;

	protected PublisherAdRequest mAdRequest;
	protected ViewGroup mAdViewHolder;
	protected DfpAdUnit mDfpAdUnit;
	/**
	 * Cleared only by the listener's onAdLoaded and onAdFailedToLoad; while true, both request
	 * methods return at once without touching the holder.
	 */
	protected boolean mDownloadInProcess = false;

	/**
	 * @param adViewHolder
	 * a view to host the ad
	 * @param dfpAdUnit
	 * the ad
	 */
	public DFPAdController(ViewGroup adViewHolder, DfpAdUnit dfpAdUnit) {
		mAdViewHolder = adViewHolder;
		mDfpAdUnit = dfpAdUnit;
	}

	/**
	 * Requests a banner into the holder; when the holder is null, the view is still created and
	 * loaded but never attached or cached.
	 */
	@TargetApi(4)
	public void getAd(Context context, Bundle dfpCustomTargetingBundle, DFPAdCallBack callBack) {
		if (mDownloadInProcess){
			return;
		}

		DFPAdListener dfpAdListener = null;
		PublisherAdView publisherAdView = null;
		if(dfpAdListener == null) {
			dfpAdListener = new DFPAdListener(mAdViewHolder, mDfpAdUnit, callBack);
		}
		// A view cached under the tag key by an earlier call is reused, so repeated calls reload
		// it instead of adding another child; if the tag holds an interstitial, the caught cast
		// failure leaves publisherAdView null and a new view is made.
		if(mAdViewHolder != null) {
			try {
				publisherAdView = (PublisherAdView) mAdViewHolder
						.getTag(R.string.id_ad_tag_key);
			} catch(Exception e) {
			}
		}
		if(publisherAdView == null) {
			publisherAdView = new PublisherAdView(context);
			publisherAdView.setAdUnitId(mDfpAdUnit.getAdTag());
			// A non-null custom size wins over the standard size, e.g. a unit built with a tag and
			// custom size uses that size even though its standard size is SMART_BANNER.
			AdSize customAdSize = mDfpAdUnit.getCustomAdSize();
			if(customAdSize != null) {
				publisherAdView.setAdSizes(customAdSize);
			} else {
				publisherAdView.setAdSizes(mDfpAdUnit.getStandardSize());
			}

			// Only a newly created view is added, so reuse never stacks several ad views in the
			// holder.
			if(mAdViewHolder != null) {
				mAdViewHolder.addView(publisherAdView);
			}
		}
		// The listener is replaced on each call, so events reach the callBack passed most
		// recently.
		publisherAdView.setAdListener(dfpAdListener);
		if(mAdViewHolder != null) {
			mAdViewHolder.setTag(R.string.id_ad_tag_key, publisherAdView);
		}
		PublisherAdRequest.Builder publisherAdBuilder = new PublisherAdRequest.Builder();
		// Custom targeting key-values travel to the server as AdMob network extras.
		if (dfpCustomTargetingBundle != null){
			publisherAdBuilder.addNetworkExtras(new AdMobExtras(dfpCustomTargetingBundle));
		}
		if (DFP_TEST_DEVICE_ID != null){
			publisherAdBuilder.addTestDevice(DFP_TEST_DEVICE_ID).build();
		}
		mAdRequest = publisherAdBuilder.build();
		CustomLog.d(TAG, "calling publisherAdView.loadAd() for tag:"+mDfpAdUnit.getAdTag()+" size: "+mDfpAdUnit.getFormattedAdSize());

		// Set before loadAd, so any further request is ignored until the listener reports back.
		mDownloadInProcess = true;
		publisherAdView.loadAd(mAdRequest);
	}

	/**
	 * Requests an interstitial; unlike a banner, it is never added to the holder, which only keeps
	 * it as a tag for reuse.
	 */
	@TargetApi(4)
	public void getInterstitialAd(Context context, Bundle dfpCustomTargetingBundle, DFPAdCallBack callBack) {
		if (mDownloadInProcess){
			return;
		}

		DFPAdListener dfpAdListener = null;
		PublisherInterstitialAd interstitialAd= null;
		if(dfpAdListener == null) {
			dfpAdListener = new DFPAdListener(mAdViewHolder, mDfpAdUnit, callBack);
		}
		// A banner view in the tag fails this cast, so a new interstitial is made and then
		// replaces it in the tag.
		if(mAdViewHolder != null) {
			try {
				interstitialAd = (PublisherInterstitialAd) mAdViewHolder
						.getTag(R.string.id_ad_tag_key);
			} catch(Exception e) {

			}
		}
		if(interstitialAd == null) {
			interstitialAd = new PublisherInterstitialAd(context);
			interstitialAd.setAdUnitId(mDfpAdUnit.getAdTag());
		}
		interstitialAd.setAdListener(dfpAdListener);

		Bundle extras = new Bundle();
		extras.putString("test", "1");

		if(mAdViewHolder != null) {
			mAdViewHolder.setTag(R.string.id_ad_tag_key, interstitialAd);
		}
		PublisherAdRequest.Builder publisherAdBuilder = new PublisherAdRequest.Builder();
		if (dfpCustomTargetingBundle != null){
			publisherAdBuilder.addNetworkExtras(new AdMobExtras(dfpCustomTargetingBundle));
		}
		if (DFP_TEST_DEVICE_ID != null){
			publisherAdBuilder.addTestDevice(DFP_TEST_DEVICE_ID).build();
		}
		mAdRequest = publisherAdBuilder.build();

		CustomLog.d(TAG, "calling publisherAdView.loadAd() for tag:"+mDfpAdUnit.getAdTag()+" size: "+mDfpAdUnit.getFormattedAdSize());

		mDownloadInProcess = true;
		interstitialAd.loadAd(mAdRequest);
	}

	/**
	 * An inner class so that it can clear the enclosing controller's mDownloadInProcess flag.
	 */
	protected class DFPAdListener extends AdListener {

		protected final String TAG = DFPAdListener.class.getSimpleName();
		protected ViewGroup mAdViewHolder;
		protected DfpAdUnit mDfpAdUnit;
		protected DFPAdCallBack mDFPAdCallBack;

		public DFPAdListener(ViewGroup adViewHolder, DfpAdUnit dfpAdUnit,
				DFPAdCallBack callBack) {
			mAdViewHolder = adViewHolder;
			mDfpAdUnit = dfpAdUnit;
			mDFPAdCallBack = callBack;
		}

		public void onAdLoaded() {
			CustomLog.d(TAG, "onAdLoaded() for tag:"+mDfpAdUnit.getAdTag()+" size: "+mDfpAdUnit.getFormattedAdSize());
			super.onAdLoaded();
			// Clearing the flag allows the next getAd or getInterstitialAd call to proceed.
			mDownloadInProcess = false;
			// Shows the holder again, undoing a GONE set by an earlier failure with no callback.
			if(mAdViewHolder != null) {
				mAdViewHolder.setVisibility(View.VISIBLE);
			}
			if(mDFPAdCallBack != null) {
				mDFPAdCallBack.onAdLoaded(mAdViewHolder, mDfpAdUnit);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// For example, a no-fill failure is logged with the tag, the formatted size, the
			// numeric code and "No fill".
			String ms = String.format("onAdFailedToLoad() for tag: %s %s [%d]-%s", mDfpAdUnit.getAdTag(),mDfpAdUnit.getFormattedAdSize(), errorCode, getErrorReason(errorCode));
			CustomLog.e(TAG, ms);
			super.onAdFailedToLoad(errorCode);
			mDownloadInProcess = false;
			if(mDFPAdCallBack != null) {
				mDFPAdCallBack.onAdFailedToLoad(mAdViewHolder, mDfpAdUnit);
			} else {
				// if no custom callback to handle failed load, simply hide the
				// ad holder view to let the space resize properly
				if(mAdViewHolder != null) {
					mAdViewHolder.setVisibility(View.GONE);
				}
			}
		}

		public void onAdLeftApplication() {
			CustomLog.d(TAG, "onAdLeftApplication()");
			super.onAdLeftApplication();
			if(mDFPAdCallBack != null) {
				mDFPAdCallBack.onAdLeftApplication(mAdViewHolder, mDfpAdUnit);
			}
		}

		@Override
		public void onAdOpened() {
			CustomLog.d(TAG, "onAdOpened()");
			super.onAdOpened();
			if(mDFPAdCallBack != null) {
				mDFPAdCallBack.onAdOpened(mAdViewHolder, mDfpAdUnit);
			}
		}

		@Override
		public void onAdClosed() {
			CustomLog.d(TAG, "onAdClosed()");
			super.onAdClosed();
			if(mDFPAdCallBack != null) {
				mDFPAdCallBack.onAdClose(mAdViewHolder, mDfpAdUnit);
			}
		}
		
		/**
		 * Maps the four known request error codes to text; any other code yields "Unknown error".
		 */
		private String getErrorReason(int errorCode) {
			String errorReason = "";
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			default: 
				errorReason = "Unknown error";
				break;
			}
			return errorReason;
		}
	}
	
	
}
