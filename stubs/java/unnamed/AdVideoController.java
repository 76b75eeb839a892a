// Plain stand-in for the Google Mobile Ads VideoController class.
package unnamed;

/**
 * The video of an ad; the stand-in ads have none, so the callbacks are never called.
 */
public class AdVideoController {
    public abstract static class VideoCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }
}
