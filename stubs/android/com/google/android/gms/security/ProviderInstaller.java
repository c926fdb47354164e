/*
 * Stand-in for Google Play services (play-services-basement): the security provider installer.
 * Not Google's code; the JVM's own security provider serves, so there is nothing to install.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Keeps the device's security provider up to date.
 */
public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    /**
     * Returns normally: the platform's provider is used as it is.
     */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
