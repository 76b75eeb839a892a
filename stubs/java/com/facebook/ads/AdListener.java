// Plain stand-in for the Facebook Audience Network AdListener interface.
package com.facebook.ads;

/**
 * Told when an ad loads, fails, is clicked or is seen.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
