package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * The app's constants (preferences file, feed and page addresses, ad unit ids) and its interstitial
 * helpers.
 */
public class AdManager {
    /**
     * Matches the id in playStoreUrl.
     */
    public static String packageName = "zone.sidebar";
    /**
     * The promoted-apps feed, served by the stub feed server on this machine; not final, so a test
     * or the start can point it elsewhere.
     */
    public static String zoneUrl = "http://localhost:8089/feed.json";
    /**
     * The market: scheme opens the store app itself rather than a web page.
     */
    public static String playStoreUrl = "market://details?id=zone.sidebar";
    public static String privacyUrl = "http://localhost:8089/privacy.html";
    public static String facebookBannerAdId = "FACEBOOK_BANNER_AD_ID";
    public static String facebookNativeAdId = "FACEBOOK_NATIVE_AD_ID";
    public static String admobBannerId = "ADMOB_BANNER_ID";
    public static String admobInterstitialId = "ADMOB_INTERSTITIAL_ID";

    /**
     * False when there is no active network, and also when one exists but is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The listener is set before loading, so the ad is shown as soon as it has loaded.
     */
    public static void loadAdmobInterstitial(Activity activity) {
        // Each call builds a new ad, so two calls load and show two ads.
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitial.setAdUnitId(admobInterstitialId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown from the load callback, so the ad appears whenever loading finishes rather
                // than at a fixed moment.
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same load-then-show pattern as the AdMob helper; onError is empty, so a failed load shows
     * nothing.
     */
    public static void showFacebookInterstitial(Activity activity) {
        // Unlike the other ad ids, this unit id is written inline rather than kept in a field.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, "FACEBOOK_INTERSTITIAL_AD_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // Loading starts only after the listener is set, so onAdLoaded cannot be missed.
        interstitialAd.loadAd();
    }
}
