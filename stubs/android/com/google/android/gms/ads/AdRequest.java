/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): an ad request.
 * Not Google's code; the request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * One ad request, made by its Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
