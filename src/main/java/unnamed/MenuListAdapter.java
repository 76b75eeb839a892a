package unnamed;

import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import zone.sidebar.R;

/**
 * Lists the menu's items with the selected item left out, so counts and positions skip it.
 */
public class MenuListAdapter extends BaseAdapter {
   MenuBuilder menu;

    private int selectedIndex = -1;
    private boolean forceShowIcon;

    private final boolean includeHidden;
    static final int itemLayout = R.layout.abc_popup_menu_item_layout;
    private final LayoutInflater inflater;

    public MenuListAdapter( MenuBuilder adapterMenu, LayoutInflater inflater, boolean includeHidden) {
        this.includeHidden = includeHidden;
        this.inflater = inflater;
        this.menu= adapterMenu;
        updateSelectedIndex();
    }

    public MenuBuilder getMenu() {
        return this.menu;
    }




    public MenuItemImpl getItemAt(int position) {
        // With includeHidden the list comes from getAllItems(), otherwise from getVisibleItems().
        ArrayList items = this.includeHidden ? this.menu.getAllItems() : this.menu.getVisibleItems();
        // the selected item is left out of the list, so later positions shift by one
        if ((this.selectedIndex >= 0) && (position >= this.selectedIndex)) {
            position += 1;
        }
        return (MenuItemImpl)items.get(position);
    }

    /**
     * The selected index is found in getAllItems() even when getVisibleItems() is being listed,
     * so the two lists need the same order for the skip to match. If the item is missing or null,
     * the index is -1 and nothing is skipped.
     */
    void updateSelectedIndex() {
        MenuItemImpl selectedItem = this.menu.getSelectedItem();
        if (selectedItem != null) {
            ArrayList<MenuItemImpl> items = this.menu.getAllItems();
            int j = items.size();
            for (int i = 0; i < j; i++) {
                if (items.get(i) == selectedItem) {
                    this.selectedIndex = i;
                    return;
                }
            }
        }
        this.selectedIndex = -1;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    @Override
    public int getCount() {
        ArrayList items;
        if (this.includeHidden) {
            items = this.menu.getAllItems();
        } else {
            items = this.menu.getVisibleItems();
        }
        if (this.selectedIndex < 0) {
            return items.size();
        }
        // One fewer than the list size when an item is selected, matching the position shift in
        // getItemAt.
        return items.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the adjusted position, not a stable item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = this.inflater.inflate(itemLayout, parent, false);
        }
        // The item layout's root has to implement MenuView.ItemView, and it has to be a
        // ListMenuItemView when forceShowIcon is set.
        MenuView.ItemView menuItemView = (MenuView.ItemView)itemView;
        if (this.forceShowIcon) {
            ((ListMenuItemView)itemView).setForceShowIcon(true);
        }
        menuItemView.initialize(getItemAt(position), 0);
        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        updateSelectedIndex();
        super.notifyDataSetChanged();
    }
}
