/*
 * Robolectric tests for AppsActivity and AppDatabase. The activity lists launcher apps in rview
 * and the chosen ones in rview2. A click on an upper row stores that app and a click on a chosen
 * row's checkBox1 deletes it; after either, the activity finishes and starts again, so each step
 * is checked on the next instance. storeKeepsIds checks that deleting a row leaves the other rows'
 * ids and order unchanged.
 */
package zone.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppDatabase;
import unnamed.DrawableAppEntry;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a launcher app with the given label. */
    private void install(String pkg, String label) {
        // Registers the package, its icon and a MAIN/LAUNCHER activity with the shadow package
        // manager, so a query for launcher activities finds the app and an icon lookup by package
        // returns a red drawable.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private static Activity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs the work it posted, such as filling the lists.
        Activity a = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The row of the upper list showing the name, or null. */
    private static View row(Activity a, String name) {
        // Only rows laid out as children are scanned, so a row that is not laid out counts as
        // absent, and every row that matches must also show an icon.
        RecyclerView list = a.findViewById(R.id.rview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                assertNotNull(((ImageView) row.findViewById(R.id.applogo)).getDrawable());
                return row;
            }
        }
        return null;
    }

    private Activity reopen(Activity a) {
        // Storing or deleting an entry makes the activity finish and start a new one; the started
        // intent is taken from the shadow application and opened.
        assertTrue(a.isFinishing());
        return open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chooseAndRemoveApp() {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        Activity a = open(new Intent(app, AppsActivity.class));
        assertNotNull(row(a, "Alpha"));
        // One click stores exactly one entry, with the app's label and package.
        row(a, "Beta").performClick();
        List<DrawableAppEntry> stored = new AppDatabase(app).getAll();
        assertEquals(1, stored.size());
        assertEquals("Beta", stored.get(0).getName());
        assertEquals("com.example.beta", stored.get(0).getPackageName());

        a = reopen(a);
        assertNotNull(row(a, "Alpha"));
        // A chosen app leaves the upper list and shows once in the lower one, with its icon.
        assertNull(row(a, "Beta"));
        RecyclerView chosen = a.findViewById(R.id.rview2);
        assertEquals(1, chosen.getChildCount());
        assertNotNull(((ImageView) chosen.getChildAt(0).findViewById(R.id.appicon)).getDrawable());
        // Unticking the box deletes the entry, and after the restart the app is back in the upper
        // list and the lower list is empty.
        chosen.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        assertEquals(0, new AppDatabase(app).getCount());

        a = reopen(a);
        assertNotNull(row(a, "Beta"));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rview2)).getChildCount());
    }

    @Test
    public void storeKeepsIds() {
        AppDatabase db = new AppDatabase(app);
        db.insert(new DrawableAppEntry("A", null, "a"));
        db.insert(new DrawableAppEntry("B", null, "b"));
        db.insert(new DrawableAppEntry("C", null, "c"));
        List<DrawableAppEntry> all = db.getAll();
        // Deleting the middle entry leaves the first and third with their old ids and in their old
        // order, so ids are not renumbered.
        db.deleteById(all.get(1).getId());
        List<DrawableAppEntry> left = db.getAll();
        assertEquals(2, left.size());
        assertEquals("a", left.get(0).getPackageName());
        assertEquals(all.get(0).getId(), left.get(0).getId());
        assertEquals("c", left.get(1).getPackageName());
        assertEquals(all.get(2).getId(), left.get(1).getId());
    }
}
