// Plain stand-in for the Google Mobile Ads InterstitialAd class.
package unnamed;

import android.content.Context;

/**
 * An interstitial that loads at once; showing it shows nothing.
 */
public class Interstitial {
    private AdEventListener listener;
    private boolean loaded;

    public Interstitial(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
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

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }
}
