// Plain stand-in for the Google Mobile Ads VideoOptions class.
package com.google.android.gms.ads;

/**
 * How an ad's video plays; the stand-in ads have no video.
 */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
