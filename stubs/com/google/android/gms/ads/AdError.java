/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network and no real ad. */
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the real AdError.
 */
public class AdError {
}
