/*
 * Stand-in for Google Play services (play-services-base): thrown when Play services is missing.
 * Not Google's code; the stand-in ProviderInstaller never throws it.
 */
package com.google.android.gms.common;

/**
 * Google Play services is not available and cannot be made available.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
