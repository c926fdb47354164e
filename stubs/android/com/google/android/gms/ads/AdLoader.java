/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): the native ad loader.
 * Not Google's code; every requested ad gets no fill, so no native ad is ever delivered.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads for one ad unit. Each requested ad is answered on the main thread through the
 * builder's AdListener with onAdFailedToLoad; the loader is loading until every answer is given.
 */
public final class AdLoader {

    private final AdListener adListener;
    private int loading;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) {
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
    }

    public boolean isLoading() {
        return loading > 0;
    }

    public static final class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener would get each loaded ad; with no fill it is never called.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
