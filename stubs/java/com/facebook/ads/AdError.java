// Plain stand-in for the Facebook Audience Network AdError class.
package com.facebook.ads;

/**
 * Why an ad failed to load; the stand-ins never fail.
 */
public class AdError {
}
