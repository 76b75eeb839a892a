// Plain stand-in for the Google Mobile Ads AdListener class.
package unnamed;

/**
 * Told when an ad loads or fails to load.
 */
public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
