// Plain stand-in for the Facebook Audience Network InterstitialAd class.
package com.facebook.ads;

import android.content.Context;

/**
 * An interstitial that loads at once; showing it shows nothing and closes at once.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            // Runs before loadAd returns; the real SDK calls back later.
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Tells the listener the ad was shown and closed; it is used up.
     */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }
}
