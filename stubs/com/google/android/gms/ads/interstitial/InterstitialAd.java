// Stand-in for Google Mobile Ads' InterstitialAd: loads a blank ad whose show() reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankAd;

public abstract class InterstitialAd extends BlankAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        BlankAd.load(adUnitId, new InterstitialAd() {
        }, loadCallback);
    }
}
