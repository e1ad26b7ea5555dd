/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network and no real ad. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in app open and interstitial ads share: a load hands a new ad to the callback on
 * the main thread; show() reports shown at once and dismissed on the main thread after.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    /**
     * Every load succeeds here, while the real SDK can call onAdFailedToLoad instead.
     */
    protected static <T> void deliver(final AdLoadCallback<T> loadCallback, final T ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shown = callback;
        if (shown == null) {
            return;
        }
        // Shows nothing and dismisses itself, where a real ad waits for the user to close it.
        shown.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
