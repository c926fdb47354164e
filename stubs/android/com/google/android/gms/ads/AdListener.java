/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): the ad event listener.
 * Not Google's code; the stand-in only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

/**
 * Receives ad events. Every method does nothing until overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
