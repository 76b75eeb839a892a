// Plain stand-in for the Google Mobile Ads AdRequest class.
package com.google.android.gms.ads;

/**
 * A request for an ad; the stand-ins need nothing from it.
 */
public class AdRequest {
    public static class Builder {
        /**
         * Test devices mean nothing to a stand-in.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
