// Plain stand-in for the Facebook Audience Network NativeAd class.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad that loads at once, with placeholder words and a grey icon.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public enum MediaCacheFlag {
        ALL
    }

    /**
     * The ad's icon; the stand-in's icon is a plain grey square.
     */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads at once and tells the listener.
     */
    public void loadAd(MediaCacheFlag flag) {
        if (listener != null) {
            // Runs before loadAd returns; the real SDK calls back later.
            listener.onAdLoaded(this);
        }
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdBody() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }

    /**
     * A click on any of the given views tells the listener the ad was clicked.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }
}
