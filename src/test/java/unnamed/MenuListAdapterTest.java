/*
 * Checks MenuListAdapter against a four-item menu. The adapter leaves out the menu's selected
 * item, leaves out hidden items unless its third argument is true, and recounts after
 * notifyDataSetChanged. Its rows hold the icon as child 0 and the title as child 1, and the icon
 * stays gone until setForceShowIcon(true).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuListAdapterTest {
    private final MenuBuilder menu = new MenuBuilder();
    /**
     * Field initializers run in order, so menu exists before item() adds to it, and the menu holds
     * A, B, C, D in that order. JUnit builds a fresh instance for each test, so each test starts
     * from an unselected menu with every item visible.
     */
    private final MenuItemImpl a = item("A"), b = item("B"), c = item("C"), d = item("D");
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    private MenuItemImpl item(String title) {
        MenuItemImpl item = new MenuItemImpl(title, new ColorDrawable());
        menu.add(item);
        return item;
    }

    /** Items A, B (selected), C (hidden), D. */
    @Test
    public void listsItemsWithoutSelectedOne() {
        c.setVisible(false);
        menu.setSelected(b);
        // With false, B is dropped as selected and C as hidden, which leaves A at 0 and D at 1.
        MenuListAdapter visible = new MenuListAdapter(menu, inflater, false);
        assertEquals(2, visible.getCount());
        assertSame(a, visible.getItem(0));
        assertSame(d, visible.getItem(1));

        // With true, only the selected B is dropped, so the rows are A, C, D.
        MenuListAdapter all = new MenuListAdapter(menu, inflater, true);
        assertEquals(3, all.getCount());
        assertSame(c, all.getItem(1));
        assertSame(d, all.getItem(2));

        // After the selection is cleared and the adapter notified, all four items count again and
        // B is back at position 1.
        menu.setSelected(null);
        all.notifyDataSetChanged();
        assertEquals(4, all.getCount());
        assertSame(b, all.getItem(1));
    }

    @Test
    public void rowShowsTitleAndForcedIcon() {
        menu.setSelected(a);
        // A is selected and nothing is hidden here, so the rows are B, C, D and position 2 is D.
        MenuListAdapter adapter = new MenuListAdapter(menu, inflater, false);
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewGroup row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals("B", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, row.getChildAt(0).getVisibility());

        adapter.setForceShowIcon(true);
        // Passing the row back as convertView returns that same view, refilled, rather than a new
        // one.
        assertSame(row, adapter.getView(2, row, parent));
        assertEquals("D", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
    }
}
