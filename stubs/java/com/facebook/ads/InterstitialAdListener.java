// Plain stand-in for the Facebook Audience Network InterstitialAdListener interface.
package com.facebook.ads;

/**
 * An AdListener also told when an interstitial is shown and closed.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
