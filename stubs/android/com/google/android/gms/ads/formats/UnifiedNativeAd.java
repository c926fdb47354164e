/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): a loaded native ad.
 * Not Google's code; the stand-in never delivers one.
 */
package com.google.android.gms.ads.formats;

/**
 * A native ad with its assets.
 */
public abstract class UnifiedNativeAd {

    /**
     * Releases the ad's resources.
     */
    public abstract void destroy();

    /**
     * Receives each native ad that an AdLoader loads.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
