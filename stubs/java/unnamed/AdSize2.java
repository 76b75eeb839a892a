// Plain stand-in for the Google Mobile Ads AdSize class.
package unnamed;

/**
 * Banner sizes.
 */
public enum AdSize2 {
    BANNER
}
