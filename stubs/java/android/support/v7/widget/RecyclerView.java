// Stands in for the support library's RecyclerView; a framework GridView shows and scrolls the rows.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Shows the adapter's rows in one column, or in the layout manager's span count. Item touch
 * listeners see every touch event of the list before the rows do.
 */
public class RecyclerView extends GridView {
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    // The listener that took the current gesture, or null.
    private OnItemTouchListener claimed;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null layout manager throws here, unlike RecyclerView, which accepts null.
     */
    public void setLayoutManager(LayoutManager layout) {
        setNumColumns(layout.columns);
    }

    /** Shows the adapter through a list adapter that keeps each row's holder as the row's tag. */
    public void setAdapter(final Adapter adapter) {
        adapter.shown = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView == null
                        ? adapter.onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        super.setAdapter(adapter.shown);
    }

    /**
     * Listeners never get onRequestDisallowInterceptTouchEvent in this stub; RecyclerView passes
     * disallow requests on to them.
     */
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** The row view under the point, in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /** The adapter position of a row view. */
    public int getChildPosition(View child) {
        return ((ViewHolder) child.getTag()).position;
    }

    /**
     * Each listener sees each event until one intercepts; the rest of that gesture goes to that
     * listener's onTouchEvent, and the rows get a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            claimed = null;
        }
        if (claimed != null) {
            claimed.onTouchEvent(this, event);
            return true;
        }
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                claimed = listener;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        // The list adapter the grid shows this adapter through.
        BaseAdapter shown;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebinds the shown rows. */
        public void notifyDataSetChanged() {
            if (shown != null) {
                shown.notifyDataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound at. */
        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        // The columns the grid shows.
        int columns = 1;
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);

        void onTouchEvent(RecyclerView view, MotionEvent event);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
