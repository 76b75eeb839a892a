// Plain stand-in for the Google Mobile Ads VideoController class.
package com.google.android.gms.ads;

/**
 * The video of an ad; the stand-in ads have none, so the callbacks are never called.
 */
public class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }
}
