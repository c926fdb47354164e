/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): the banner view.
 * Not Google's code; it loads and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot. Every load gets no fill, so the view stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * No fill; with no listener to tell, nothing happens.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
