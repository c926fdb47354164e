/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x), which no registry here serves.
 * Not Google's code: it lets the app's ad code run and answers every request with no fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers the no-fill answer of a request on the main thread, after the call that made it has
 * returned, the way the SDK reports a finished request.
 */
final class NoFill {

    /**
     * The error code the SDK gives when the server has no ad for the request.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void post(final Runnable answer) {
        MAIN.post(answer);
    }
}
