// Stands in for AppCompat's MenuItemImpl: a menu item's title, icon and visibility.
package android.support.v7.view.menu;

import android.graphics.drawable.Drawable;

public class MenuItemImpl {
    private final CharSequence title;
    private final Drawable icon;
    private boolean visible = true;

    public MenuItemImpl(CharSequence title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This stub only stores the flag; AppCompat's setVisible also notifies the owning menu.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
