// Stands in for AppCompat's R: the popup menu item layout.
package unnamed;

public final class ag {
    public static final class g {
        public static final int abc_popup_menu_item_layout = zone.sidebar.R.layout.abc_popup_menu_item_layout;
    }
}
