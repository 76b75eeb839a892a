// Plain stand-in for the Facebook Audience Network AdChoicesView class.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The small "AdChoices" mark of a native ad.
 */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
