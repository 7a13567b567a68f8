package com.alralor.sdk.dfp;

// Stands in for the maker's SDK ad listener interface that DFPAdController reports to: each
// event names the holder view and the ad unit.

import android.view.View;

public interface DFPAdCallBack {

    void onAdLoaded(View adViewHolder, DfpAdUnit dfpAdUnit);

    void onAdFailedToLoad(View adViewHolder, DfpAdUnit dfpAdUnit);

    void onAdOpened(View adViewHolder, DfpAdUnit dfpAdUnit);

    void onAdLeftApplication(View adViewHolder, DfpAdUnit dfpAdUnit);

    void onAdClose(View adViewHolder, DfpAdUnit dfpAdUnit);
}
