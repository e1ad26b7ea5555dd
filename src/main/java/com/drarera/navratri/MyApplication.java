/*
 * Keeps the process-wide application instance, sets up Prefs and an AppOpenAdManager at start, and
 * holds one preloaded interstitial. Screens call shouldShowAd to count a gated tap and, when it
 * answers true, call showInterstitialAd with the held-back action. The ad is dropped once shown
 * and a new one is loaded after it closes. isAdShowing is set here while the interstitial is up.
 */
package com.drarera.navratri;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import appopen.AppOpenAdManager;
import b2.AdGateCallback;
import config.AdConfig;
import config.Prefs;

public class MyApplication extends Application {
    public static boolean isAdShowing = false;
    private static MyApplication instance;
    private InterstitialAd interstitialAd;
    private int gatedTaps = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the calls below, so code they reach can already use getInstance.
        instance = this;
        Prefs.init(this);
        new AppOpenAdManager(this);
        loadInterstitialAd();
    }

    /**
     * Counts the gated taps; true on every n-th one.
     */
    public boolean shouldShowAd(int n) {
        if (AdConfig.isAdsDisabled()) {
            return false;
        }
        gatedTaps++;
        // With n of 3, taps 1 and 2 give false and tap 3 gives true. n must be positive, since 0
        // would divide by zero. The count lives only as long as the process.
        return gatedTaps % n == 0;
    }

    /**
     * Shows the loaded interstitial and proceeds when it closes or fails to show; with none loaded
     * it proceeds at once and loads one.
     */
    public void showInterstitialAd(Activity activity, final AdGateCallback callback) {
        if (interstitialAd == null) {
            callback.proceed();
            loadInterstitialAd();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isAdShowing = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isAdShowing = false;
                callback.proceed();
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failure goes through the dismissal path, so the gated action still runs and a
                // reload starts.
                onAdDismissedFullScreenContent();
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show because an ad object shows once; a second call before the
        // reload proceeds without an ad.
        interstitialAd = null;
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.ADMOB_INTERSTITIAL), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Only success is handled, so after a failed load the field stays null and
                        // gated taps proceed with no ad.
                        interstitialAd = ad;
                    }
                });
    }
}
