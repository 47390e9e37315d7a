package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/** Stand-in for the ad service's interstitial ad: any ad unit id loads one; show() only logs. */
public class InterstitialAd {
    /**
     * Calls back before returning, unlike the Mobile Ads SDK, which loads asynchronously and calls
     * back later.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError("no ad unit id"));
        } else {
            callback.onAdLoaded(new InterstitialAd());
        }
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(InterstitialAd.class.getName() + " (stand-in)");
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "show asked by " + activity.getClass().getSimpleName());
    }
}
