/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network and no real ad. */
package com.google.android.gms.ads;

/**
 * Has no onAdClicked or onAdImpression, unlike the real callback.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
