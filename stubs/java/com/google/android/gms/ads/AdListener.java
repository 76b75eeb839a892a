// Plain stand-in for the Google Mobile Ads AdListener class.
package com.google.android.gms.ads;

/**
 * Told when an ad loads or fails to load.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
