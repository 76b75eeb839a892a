// Plain stand-in for the Facebook Audience Network Ad interface.
package com.facebook.ads;

/**
 * An ad, handed to its listener.
 */
public interface Ad {
}
