// Plain stand-in for the Google Mobile Ads AdSize class.
package com.google.android.gms.ads;

/**
 * Banner sizes.
 */
public enum AdSize {
    BANNER
}
