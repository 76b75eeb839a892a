// Plain stand-in for the Google Mobile Ads InterstitialAd class.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that loads at once; showing it shows nothing.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            // Runs before loadAd returns; the SDK calls back later.
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing; the ad is used up.
     */
    public void show() {
        loaded = false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
