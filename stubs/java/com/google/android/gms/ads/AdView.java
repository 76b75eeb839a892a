// Plain stand-in for the Google Mobile Ads AdView class.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that shows a plain grey "Ad" placeholder.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setBackgroundColor(Color.LTGRAY);
        addView(label);
    }

    /**
     * Ignored here; the real AdView needs a size before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The placeholder is already shown, so there is nothing to load.
     */
    public void loadAd(AdRequest request) {
    }
}
