/*
 * Holds an ad unit's tag, optional custom and standard sizes and an interstitial flag, which
 * DFPAdController reads to configure ad views and build log messages.
 */
package com.alralor.sdk.dfp;

import com.google.android.gms.ads.AdSize;

public class DfpAdUnit {
	protected String mAdTag;
	protected AdSize mCustomAdSize;
	protected AdSize mStandardSize;
	protected boolean mInterstitial;
	

	public DfpAdUnit(String adTag, AdSize customAdSize) {
		mAdTag = adTag;
		mCustomAdSize = customAdSize;
		mStandardSize = AdSize.SMART_BANNER;
		mInterstitial = false;
	}
	
	public DfpAdUnit(String adTag, boolean interstitial) {
		mAdTag = adTag;
		mCustomAdSize = null;
		mStandardSize = null;
		mInterstitial = interstitial;
	}
	
	public AdSize getCustomAdSize() {
		return mCustomAdSize;
	}
	
	/**
	 * mStandardSize is left at its default null here.
	 */
	public DfpAdUnit(String adTag, AdSize adSize, boolean interstitial) {
		mAdTag = adTag;
		mCustomAdSize = adSize;
		mInterstitial = interstitial;
	}
	
	public String getAdTag() {
		return mAdTag;
	}
	
	public AdSize getStandardSize() {
		return mStandardSize;
	}
	
	/**
	 * The custom size takes precedence; units built from only a tag and interstitial flag have
	 * neither size and report "undefined".
	 */
	public String getFormattedAdSize(){
		if (mCustomAdSize != null){
			return "custom: "+mCustomAdSize.toString();
		} else if (mStandardSize != null){
			return "standard: "+mStandardSize.toString();
		} else {
			return "undefined";
		}
	}
}
