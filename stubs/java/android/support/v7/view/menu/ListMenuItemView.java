// Stands in for AppCompat's ListMenuItemView: one menu item's title and, when forced, its icon.
package android.support.v7.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListMenuItemView extends LinearLayout implements MenuView.ItemView {
    private final ImageView icon;
    private final TextView title;
    private boolean forceShowIcon;

    public ListMenuItemView(Context context) {
        this(context, null);
    }

    public ListMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        title = new TextView(context);
        addView(icon);
        addView(title);
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    /** Shows the item's title, and its icon only when forced. */
    @Override
    public void initialize(MenuItemImpl item, int menuType) {
        // Unlike AppCompat, a hidden item's row is not set to GONE here.
        title.setText(item.getTitle());
        icon.setImageDrawable(item.getIcon());
        icon.setVisibility(forceShowIcon ? View.VISIBLE : View.GONE);
    }
}
