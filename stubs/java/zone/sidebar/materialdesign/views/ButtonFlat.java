// Stands in for the material design library's ButtonFlat: a button with no background.
package zone.sidebar.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {
    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_Material_Button_Borderless);
    }
}
