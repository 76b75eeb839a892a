// Stands in for the two-way grid library's TwoWayAdapterView; a framework GridView does the work.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TwoWayAdapterView<T extends ListAdapter> extends GridView {
    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A tap on a cell calls the listener with this view as the parent. */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener fails on a tap; the library's accepts null.
        super.setOnItemClickListener((grid, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
