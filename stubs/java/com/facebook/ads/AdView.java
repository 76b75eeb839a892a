// Plain stand-in for the Facebook Audience Network AdView class.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that shows a plain grey "Ad" placeholder.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setBackgroundColor(Color.LTGRAY);
        addView(label);
    }

    /**
     * The placeholder is already shown, so there is nothing to load.
     */
    public void loadAd() {
    }
}
