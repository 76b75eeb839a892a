// Plain stand-in for the Facebook Audience Network AdSize class.
package com.facebook.ads;

/**
 * Banner sizes.
 */
public enum AdSize {
    BANNER_320_50
}
