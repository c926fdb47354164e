/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): video ad options.
 * Not Google's code; no video is ever played.
 */
package com.google.android.gms.ads;

/**
 * Options for video in native ads, made by its Builder.
 */
public final class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class Builder {

        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
