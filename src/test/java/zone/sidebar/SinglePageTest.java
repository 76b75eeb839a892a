/*
 * Tests for the SinglePage overlay service. Creating it adds a bubble window, and a tap or a
 * leftward swipe on the bubble hides it and adds an overlay window. The mode stored under "back"
 * in "APCO" decides whether that window lists stored apps (1) or stored contacts (2). Tapping a
 * contact opens a panel window with that person's recent calls, read from the Calls provider only
 * when READ_CALL_LOG is granted. Actions that leave the overlay remove its windows and start the
 * service again. windows() lists the windows the shadow window manager holds, and top() is the
 * newest of them.
 */
package zone.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.AppDatabase;
import unnamed.AppEntry;
import unnamed.DrawableAppEntry;
import unnamed.ShortcutDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SinglePageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The call log: number, type, date, duration rows. */
    public static class Calls extends CursorProvider {
        /**
         * Set on every query; it is static, so tests reset it before checking whether the call log
         * was read at all.
         */
        static boolean read;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            read = true;
            MatrixCursor c = new MatrixCursor(new String[]{"number", "type", "date", "duration"});
            // The type column uses the call-log constants: 3 missed, 2 outgoing, 1 incoming. The
            // third number carries a prefix, yet it still shows under Asha, so the panel does not
            // match numbers by exact string equality.
            c.addRow(new Object[]{"5550101", "3", "1000", "0"});
            c.addRow(new Object[]{"5550199", "2", "2000", "30"});
            c.addRow(new Object[]{"+915550101", "1", "3000", "75"});
            return c;
        }
    }

    private List<View> windows() {
        // The window manager's shadow records added views in order and drops removed ones.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View top() {
        // The window added most recently.
        return windows().get(windows().size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Starts the service with the mode and opens the overlay by a tap or a swipe on the bubble. */
    private View open(int mode, boolean swipe) {
        // commit() writes synchronously, so the mode is stored before the service is created.
        app.getSharedPreferences("APCO", 0).edit().putInt("back", mode).commit();
        // Only onCreate runs; it adds the bubble window.
        Robolectric.buildService(SinglePage.class).create();
        View bubble = top();
        assertEquals(R.id.vvv, bubble.getId());
        int before = windows().size();
        // The touch goes down at x=4. A swipe moves to x=-150, a 154px drag to the left, and lifts
        // there; a tap lifts where it went down.
        send(bubble, MotionEvent.ACTION_DOWN, 4, 10);
        if (swipe) {
            send(bubble, MotionEvent.ACTION_MOVE, -150, 10);
        }
        send(bubble, MotionEvent.ACTION_UP, swipe ? -150 : 4, 10);
        idle();
        // Opening adds exactly one window.
        assertEquals(before + 1, windows().size());
        assertEquals(View.GONE, bubble.getVisibility());
        return top();
    }

    /** Taps a row of the list with a real down and up at its centre. */
    private static void tapRow(View overlay, int id, int row) {
        RecyclerView list = overlay.findViewById(id);
        View child = list.getChildAt(row);
        // The row's centre; for example, a row spanning 0 to 100 gives 50.
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        // Confirms that the centre hits this row, so the events sent to the list reach it.
        assertSame(child, list.findChildViewUnder(x, y));
        // Events go to the list rather than the row, so the list's own touch handling is
        // exercised.
        send(list, MotionEvent.ACTION_DOWN, x, y);
        send(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private void assertRestarted() {
        // Consumes one started-service intent, which must be SinglePage.
        assertEquals(SinglePage.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private int count() {
        // -1 means nothing was stored; the tests show the value equal to the mode that opened the
        // overlay.
        return app.getSharedPreferences("MyPrefsFile", 0).getInt("back", -1);
    }

    private void storeContacts() {
        ShortcutDatabaseHelper contacts = new ShortcutDatabaseHelper(app);
        // Inserted in this order, Bo is row 0 and Asha is row 1 in the contact overlay.
        contacts.insertEntry(new AppEntry("Bo", "5550199", null, null));
        contacts.insertEntry(new AppEntry("Asha", "5550101", null, null));
        contacts.close();
    }

    @Test
    public void tapOpensAppListAndARowLaunchesItsApp() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // The activity is given a launcher intent filter, so it can be resolved as the package's
        // launch target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        // The row must show this exact drawable instance.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", icon);
        AppDatabase apps = new AppDatabase(app);
        // The app's own package comes first, so Notes is row 1.
        apps.insert(new DrawableAppEntry("Side Bar", null, "zone.sidebar"));
        apps.insert(new DrawableAppEntry("Notes", null, "com.example.notes"));
        apps.close();

        View overlay = open(1, false);
        assertEquals(1, count());
        RecyclerView list = overlay.findViewById(R.id.recapp);
        assertEquals(2, list.getChildCount());
        assertSame(icon, ((ImageView) list.getChildAt(1).findViewById(R.id.appicon)).getDrawable());

        tapRow(overlay, R.id.recapp, 1);
        assertFalse(windows().contains(overlay));
        assertRestarted();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(notes, launched.getComponent());
        // The launch comes from a service context, so FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An app uninstalled since it was chosen has nothing to launch.
        apps = new AppDatabase(app);
        // This package has no activity registered, so tapping its row (row 2) only restarts the
        // service.
        apps.insert(new DrawableAppEntry("Gone", null, "com.example.gone"));
        apps.close();
        tapRow(open(1, false), R.id.recapp, 2);
        assertRestarted();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void swipeOpensCallOverlayAndTheContactPanelCalls() {
        storeContacts();
        // Both permissions are granted, so the panel reads the call log and the call button places
        // a call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // The "call_log" authority routes call-log queries to Calls.query.
        Robolectric.setupContentProvider(Calls.class, "call_log");

        View overlay = open(2, true);
        RecyclerView list = overlay.findViewById(R.id.recapp);
        assertEquals(2, list.getChildCount());
        assertEquals("Asha", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        tapRow(overlay, R.id.recapp, 1);
        View panel = top();
        assertNotSame(overlay, panel);
        assertEquals("Asha", ((TextView) panel.findViewById(R.id.name)).getText().toString());
        // When calls are found, the "no calls" view is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.nocall).getVisibility());
        RecyclerView recents = panel.findViewById(R.id.recents);
        // Asha's two log rows appear newest last; Bo's outgoing call is not listed.
        assertEquals(2, recents.getChildCount());
        assertEquals("Missed", ((TextView) recents.getChildAt(0).findViewById(R.id.type)).getText().toString());
        assertEquals("In-Coming", ((TextView) recents.getChildAt(1).findViewById(R.id.type)).getText().toString());

        // Calling removes both the panel and the overlay, restarts the service, and starts
        // ACTION_CALL for Asha's number.
        panel.findViewById(R.id.call).performClick();
        assertFalse(windows().contains(panel));
        assertFalse(windows().contains(overlay));
        assertRestarted();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550101"), call.getData());

        // Without the call permission no call is placed.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tapRow(open(2, true), R.id.recapp, 1);
        top().findViewById(R.id.call).performClick();
        assertRestarted();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Call permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeAndTapOpenEitherModeAndCountSurvivesRestart() {
        storeContacts();
        open(1, true);
        assertEquals(1, count());
        View overlay = open(2, false);
        assertEquals(2, count());
        assertEquals(2, ((RecyclerView) overlay.findViewById(R.id.recapp)).getChildCount());
    }

    @Test
    public void backgroundAndBackCloseTheOverlaysAndBackClosesThePanel() {
        storeContacts();
        for (int mode = 1; mode <= 2; mode++) {
            View overlay = open(mode, false);
            overlay.findViewById(R.id.backg).performClick();
            // The window is removed only after a delay, so the looper is advanced 250ms before
            // checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertFalse(windows().contains(overlay));
            assertRestarted();

            overlay = open(mode, false);
            overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertFalse(windows().contains(overlay));
            assertRestarted();
        }
        View overlay = open(2, false);
        // Row 0 opens Bo's panel above the overlay.
        tapRow(overlay, R.id.recapp, 0);
        View panel = top();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the panel removes only the panel; the overlay stays and the service is not
        // restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(504));
        assertFalse(windows().contains(panel));
        assertTrue(windows().contains(overlay));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messageAndDialCloseBothWindows() {
        storeContacts();
        for (int b : new int[]{R.id.mess, R.id.dial}) {
            View overlay = open(2, false);
            tapRow(overlay, R.id.recapp, 0);
            View panel = top();
            panel.findViewById(b).performClick();
            assertFalse(windows().contains(panel));
            assertFalse(windows().contains(overlay));
            assertRestarted();
            Intent sent = shadowOf(app).getNextStartedActivity();
            // The message button views an sms: URI with Bo's number, and the dial button starts
            // ACTION_DIAL.
            if (b == R.id.mess) {
                assertEquals(Intent.ACTION_VIEW, sent.getAction());
                assertEquals(Uri.parse("sms:5550199"), sent.getData());
            } else {
                assertEquals(Intent.ACTION_DIAL, sent.getAction());
            }
        }
    }

    @Test
    public void callLogIsReadOnlyWithPermissionAndNoCallsShowsSo() {
        storeContacts();
        Robolectric.setupContentProvider(Calls.class, "call_log");
        // Reset because the flag is static and may have been set by another test.
        Calls.read = false;
        View overlay = open(2, false);
        tapRow(overlay, R.id.recapp, 1);
        View panel = top();
        // Without READ_CALL_LOG the provider is never queried, and the panel shows its "no calls"
        // view over an empty list.
        assertFalse(Calls.read);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.nocall).getVisibility());
        assertEquals(0, ((RecyclerView) panel.findViewById(R.id.recents)).getChildCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ShortcutDatabaseHelper contacts = new ShortcutDatabaseHelper(app);
        // A contact with an empty name is listed and opens too.
        contacts.insertEntry(new AppEntry("", "5550000", null, null));
        contacts.close();
        overlay = open(2, false);
        // Row 2 is the empty-named contact; the log is read, but it holds no call for that number,
        // so "no calls" is shown.
        tapRow(overlay, R.id.recapp, 2);
        panel = top();
        assertTrue(Calls.read);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.nocall).getVisibility());
        assertEquals(0, ((RecyclerView) panel.findViewById(R.id.recents)).getChildCount());
    }
}
