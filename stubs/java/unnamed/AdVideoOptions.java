// Plain stand-in for the Google Mobile Ads VideoOptions class.
package unnamed;

/**
 * How an ad's video plays; the stand-in ads have no video.
 */
public class AdVideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public AdVideoOptions build() {
            return new AdVideoOptions();
        }
    }
}
