// Plain stand-in for the Google Mobile Ads AdView class.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that shows a plain grey "Ad" placeholder.
 */
public class AdView2 extends FrameLayout {
    public AdView2(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setBackgroundColor(Color.LTGRAY);
        addView(label);
    }

    public void setAdSize(AdSize2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The placeholder is already shown, so there is nothing to load.
     */
    public void loadAd(AdRequest request) {
    }
}
