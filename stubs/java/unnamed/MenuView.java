// Stands in for AppCompat's MenuView.
package unnamed;

public interface MenuView {
    /** A view that shows one menu item. */
    interface ItemView {
        void initialize(MenuItemImpl item, int menuType);
    }
}
