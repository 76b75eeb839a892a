// Plain stand-in for the Google Mobile Ads AdRequest class.
package unnamed;

/**
 * A request for an ad; the stand-ins need nothing from it.
 */
public class AdRequest {
    public static class AdRequestBuilder {
        /**
         * Test devices mean nothing to a stand-in.
         */
        public AdRequestBuilder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
