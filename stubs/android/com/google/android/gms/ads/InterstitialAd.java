/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): the full-screen interstitial.
 * Not Google's code; every load gets no fill, so nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. A load stays in progress until its no-fill answer is delivered on the main
 * thread; the answer goes to the listener set at that moment.
 */
public final class InterstitialAd {

    private AdListener adListener;
    private int loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading++;
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                loading--;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(NoFill.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading > 0;
    }

    /**
     * No ad is ever filled.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, as there is never a loaded ad.
     */
    public void show() {
    }
}
