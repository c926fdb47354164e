/*
 * Stand-in for Google Play services (play-services-base): thrown when Play services needs a fix.
 * Not Google's code; the stand-in ProviderInstaller never throws it.
 */
package com.google.android.gms.common;

/**
 * Google Play services is out of date or disabled; the user can fix it.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private int connectionStatusCode;

    /**
     * @return the status code to pass to GoogleApiAvailability.showErrorNotification
     */
    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
