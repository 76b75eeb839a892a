// Stands in for the support library's GridLayoutManager: rows in spanCount columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A spanCount below 1 is kept; the library throws.
        columns = spanCount;
    }
}
