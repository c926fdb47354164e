/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): SDK initialisation.
 * Not Google's code; there is nothing to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
