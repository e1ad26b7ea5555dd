/*
 * Fetches one app open ad and shows it each time the whole process returns to the foreground. The
 * constructor hooks into activity callbacks, which keep currentActivity at the last started or
 * resumed activity, and into the process lifecycle, whose ON_START runs showAdIfAvailable. Showing
 * depends on AdConfig's attempt counter staying under its limit, on ads not being disabled, and on
 * the static MyApplication.isAdShowing flag being false. A refused show falls back to loading an
 * ad. After a dismissal the cached ad is dropped and the next one is loaded.
 */
package appopen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drarera.navratri.MyApplication;
import com.drarera.navratri.R;

import config.AdConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads app open ads and shows them when the app comes to the foreground.
 */
public class AppOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so all instances share it. It is set true in onAdShowedFullScreenContent and false
     * on dismissal, and showAdIfAvailable refuses a second show while it is true.
     */
    private static boolean isShowingAd = false;

    /**
     * The cached loaded ad. It stays null until onAdLoaded runs and is set back to null when the
     * ad is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private Activity currentActivity;

    public AppOpenAdManager(MyApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean canShowAd() {
        // All three conditions must hold. For example, an attempt count of 3 with a limit of 3
        // gives false whatever the other flags are.
        return AdConfig.getAppOpenAttemptCount() < AdConfig.getAppOpenLimit()
                && !AdConfig.isAdsDisabled() && !MyApplication.isAdShowing;
    }

    public void loadAd() {

        if (isAdAvailable()) {
            return;
        }

        if (AdConfig.getAppOpenAttemptCount() >= AdConfig.getAppOpenLimit()) {
            return;
        }

        // A load starts only when nothing is cached, so a cached ad that canShowAd currently
        // rejects is kept rather than replaced.
        if (appOpenAd == null) {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // appOpenAd stays null here, so the next loadAd call sends a new request.
                    MyApplication.isAdShowing = false;
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                }
            };

            String adId = application.getString(R.string.ADMOB_APP_OPEN);
            if (adId == null)
                return;
            if (adId.isEmpty())
                return;

            Log.e("Ads: ", "Load Open App Manager");
            AppOpenAd.load(application, adId, new AdRequest.Builder().build(), loadCallback);
        }

    }

    public boolean isAdAvailable() {
        return appOpenAd != null && canShowAd();
    }

    public void showAdIfAvailable() {
        // On any refusal this starts a load instead, so an ad can be ready for a later foreground
        // start.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }

        Log.d("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                MyApplication.isAdShowing = false;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The failed ad is dropped, so the next start loads a new one.
                appOpenAd = null;
                MyApplication.isAdShowing = false;
                // Called when fullscreen content failed to show.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                MyApplication.isAdShowing = true;
                AdConfig.setAppOpenShownCount(AdConfig.getAppOpenShownCount()+1);
                isShowingAd = true;
            }
        };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The attempt is counted before show, so a show that then fails still uses up one of the
        // attempts that canShowAd and loadAd check.
        AdConfig.setAppOpenAttemptCount(AdConfig.getAppOpenAttemptCount()+1);

        appOpenAd.show(currentActivity);
        // This is set right after show instead of waiting for the callback, so canShowAd reports
        // false while the ad is starting.
        MyApplication.isAdShowing = true;

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference until the next start or resume sets it
        // again.
        currentActivity = null;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }
}
