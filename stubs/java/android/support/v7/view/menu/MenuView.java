// Stands in for AppCompat's MenuView.
package android.support.v7.view.menu;

public interface MenuView {
    /** A view that shows one menu item. */
    interface ItemView {
        void initialize(MenuItemImpl item, int menuType);
    }
}
