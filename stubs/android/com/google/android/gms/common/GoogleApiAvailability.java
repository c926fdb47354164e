/*
 * Stand-in for Google Play services (play-services-base): the availability helper.
 * Not Google's code; these machines have no Play services app, and the app needs none.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports problems with Google Play services to the user.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The real one posts a notification that leads to fixing Play services; there is nothing to
     * fix here, so nothing is posted.
     */
    public void showErrorNotification(Context context, int errorCode) {
    }
}
