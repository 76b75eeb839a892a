// Stands in for the two-way grid library's TwoWayGridView: a grid of cells in the layout's columns.
package zone.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import unnamed.TwoWayAdapterView;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
