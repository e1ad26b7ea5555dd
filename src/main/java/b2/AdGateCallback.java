/*
 * MyApplication.showInterstitialAd calls proceed once, whether the ad closes, fails or was never
 * loaded.
 */
package b2;

/**
 * The action held back by an ad gate, run once the ad flow is done.
 */
public interface AdGateCallback {
    void proceed();
}
