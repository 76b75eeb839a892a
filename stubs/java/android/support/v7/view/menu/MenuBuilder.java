// Stands in for AppCompat's MenuBuilder: a menu's items and its selected item.
package android.support.v7.view.menu;

import java.util.ArrayList;

public class MenuBuilder {
    private final ArrayList<MenuItemImpl> items = new ArrayList<>();
    private MenuItemImpl selected;

    public void add(MenuItemImpl item) {
        items.add(item);
    }

    public void setSelected(MenuItemImpl item) {
        selected = item;
    }

    /** All items, hidden ones too. */
    public ArrayList<MenuItemImpl> getAllItems() {
        return items;
    }

    /** The visible items, in the same order as getAllItems(). */
    public ArrayList<MenuItemImpl> getVisibleItems() {
        ArrayList<MenuItemImpl> visible = new ArrayList<>();
        for (MenuItemImpl item : items) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }

    /** The selected item, or null. */
    public MenuItemImpl getSelectedItem() {
        return selected;
    }
}
