/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network and no real ad. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public abstract class InterstitialAd extends FullScreenAd {

    /**
     * Arguments other than the callback are ignored, unlike the real load.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(loadCallback, new InterstitialAd() {
        });
    }
}
