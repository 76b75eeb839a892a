/*
 * Robolectric tests for the BegaBaa service's floating windows. Creating the service adds a bubble
 * window. A tap on the bubble, or a swipe 154 px to the left, hides it and adds the side bar as a
 * new window, and tapping a contact there adds a contact panel on top. Tests read the window
 * manager's views to see windows come and go, and advance the main looper clock to follow the
 * animations. They also check the activities started, the service stop and restart after each way
 * of leaving the bar, and the close counter kept under "back" in MyPrefsFile.
 */
package zone.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppDatabase;
import unnamed.AppEntry;
import unnamed.DrawableAppEntry;
import unnamed.ShortcutDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BegaBaaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The call log: number, type, date, duration rows. */
    public static class CallLogProvider extends CursorProvider {
        /**
         * These rows are what every call-log query returns; the array is static so a test can set
         * it before the service reads it, and it is empty unless set.
         */
        static String[][] rows = {};

        /**
         * Ignores the projection, selection and sort and returns every row, so any matching of
         * numbers to a contact happens in the service.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
            for (String[] row : rows) c.addRow(row);
            return c;
        }
    }

    private List<View> windows() {
        // The shadow window manager's views in the order they were added; lastWindow is the
        // newest, which the tests take as the window just opened.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View lastWindow() {
        return windows().get(windows().size() - 1);
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the next ms of simulated time, which
        // drives posted delays and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Down at x1, a move to x2 when it differs, and up at x2. */
    private static void touch(View v, float x1, float x2, float y) {
        // Sends down at t, move at t + 20 and up at t + 40; a down and up at the same point is a
        // tap, and idle(0) then runs the click the view posts after the up.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        if (x1 != x2) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
        idle(0);
    }

    /** Starts the service and opens the side bar with a tap or a swipe on the bubble. */
    private View open(boolean swipe) {
        // Only create() is called, which is enough to add the bubble; n counts the windows with
        // the bubble already in place.
        Robolectric.buildService(BegaBaa.class).create();
        idle(0);
        int n = windows().size();
        View bubble = lastWindow().findViewById(R.id.vvv);
        // A swipe goes from x 4 to -150, which is 154 px to the left; a tap stays at 4.
        touch(bubble, 4, swipe ? -150 : 4, 20);
        assertEquals(View.GONE, bubble.getVisibility());
        // The bubble is hidden rather than removed, and exactly one window, the bar, is added.
        assertEquals(n + 1, windows().size());
        return lastWindow();
    }

    /** Taps the row at the position of a list in the window. */
    private void tapRow(View window, int listId, int position) {
        RecyclerView list = window.findViewById(listId);
        View row = list.getChildAt(position);
        // Confirms that the point two pixels inside the row's top-left corner lies on that row,
        // because the tap is sent to the list rather than to the row, and the list's own touch
        // handling picks the row.
        assertEquals(row, list.findChildViewUnder(row.getLeft() + 2, row.getTop() + 2));
        touch(list, row.getLeft() + 2, row.getLeft() + 2, row.getTop() + 2);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void back(View window) {
        // Only the key-down is sent, so these checks rely on the windows acting on Back at key
        // down.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void assertRestarted() {
        // Each call takes one stopped and one started service record, so calling it after every
        // action checks exactly one restart per action and leaves none over for the next check.
        assertEquals(BegaBaa.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BegaBaa.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Closes the side bar with Back or a background tap; the window goes at gone ms (or at the
     * frame pending then) and the close is counted at counted ms.
     */
    private void close(View bar, boolean withBack, int gone, int counted) {
        // Reads the close counter first, because earlier closes in the same test have already
        // raised it.
        SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
        int count = prefs.getInt("back", 0);
        if (withBack) back(bar);
        else bar.findViewById(R.id.backg).performClick();
        assertRestarted();
        // Worked through for gone 555 and counted 810: the bar is still a window at 535 ms and
        // gone at 575, and the counter is one higher by 830.
        idle(gone - 20);
        assertTrue(windows().contains(bar));
        idle(40);
        assertFalse(windows().contains(bar));
        idle(counted - gone);
        assertEquals(count + 1, prefs.getInt("back", 0));
    }

    private static int shown(View bar, int id) {
        return bar.findViewById(id).getVisibility();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void bubbleTapOpensSideBarAndAppTapLaunchesIt() {
        Drawable icon = new ColorDrawable(Color.RED);
        // The icon is set on the package manager while the stored entry has a null icon, so the
        // assertSame below shows that the bar fetches the icon by package.
        shadowOf(app.getPackageManager()).setApplicationIcon("zone.sidebar", icon);
        new AppDatabase(app).insert(new DrawableAppEntry("Side Bar", null, "zone.sidebar"));
        View bar = open(false);
        // -1 is MATCH_PARENT, so the bar fills the screen in both directions.
        assertEquals(-1, bar.getLayoutParams().width);
        assertEquals(-1, bar.getLayoutParams().height);
        // A tap opens begabaa2 (people panel on the root) whatever the theme.
        assertSame(bar.findViewById(R.id.main), bar.findViewById(R.id.people).getParent());
        View row = ((RecyclerView) bar.findViewById(R.id.recapp)).getChildAt(0);
        assertEquals("Side Bar", text(row, R.id.name));
        assertSame(icon, ((ImageView) row.findViewById(R.id.applogo)).getDrawable());
        // A tap on the app row removes the bar at once, starts Splash and restarts the service.
        tapRow(bar, R.id.recapp, 0);
        assertFalse(windows().contains(bar));
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertRestarted();

        // An app uninstalled since it was chosen has nothing to launch.
        new AppDatabase(app).insert(new DrawableAppEntry("Gone", null, "com.example.gone"));
        // Rows keep insertion order, so row 1 is the uninstalled entry; the tap still closes and
        // restarts the service but starts nothing.
        tapRow(open(false), R.id.recapp, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertRestarted();
    }

    @Test
    public void themeOneStaggersThePanels() {
        // Pausing the choreographer ties animation frames to the looper clock that idle()
        // advances, so the timed checks below line up with the ms given.
        ShadowChoreographer.setPaused(true);
        // Theme 1 is stored under "back" in the Theme file, which is a different file from the one
        // holding the close counter.
        app.getSharedPreferences("Theme", 0).edit().putInt("back", 1).commit();
        View bar = open(true);
        // begabaa: the three panels in one row
        assertNotSame(bar.findViewById(R.id.main), bar.findViewById(R.id.people).getParent());
        // Both panels start hidden; people shows by 250 ms while the toggles stay hidden, and the
        // toggles show by 350 ms.
        assertEquals(View.GONE, shown(bar, R.id.people));
        assertEquals(View.GONE, shown(bar, R.id.toggle));
        idle(250);
        assertEquals(View.VISIBLE, shown(bar, R.id.people));
        assertEquals(View.GONE, shown(bar, R.id.toggle));
        idle(100);
        assertEquals(View.VISIBLE, shown(bar, R.id.toggle));
        // Back and a background tap each remove the window between 535 and 575 ms and raise the
        // counter by 830 ms; the second close uses a freshly opened bar.
        close(bar, true, 555, 810);
        close(open(true), false, 555, 810);
    }

    @Test
    public void themeTwoSlidesThePanelsTogether() {
        ShadowChoreographer.setPaused(true);
        app.getSharedPreferences("Theme", 0).edit().putInt("back", 2).commit();
        View bar = open(true);
        // Theme 2 keeps the people panel on the root, as a plain tap does, with people visible at
        // once and the toggles shown by 620 ms.
        assertSame(bar.findViewById(R.id.main), bar.findViewById(R.id.people).getParent());
        assertEquals(View.VISIBLE, shown(bar, R.id.people));
        assertEquals(View.GONE, shown(bar, R.id.toggle));
        idle(620);
        assertEquals(View.VISIBLE, shown(bar, R.id.toggle));
        // Back removes the window between 480 and 520 ms and the count is already raised by then,
        // while a background tap takes until between 1080 and 1120 ms, with the count raised by
        // 1130.
        close(bar, true, 500, 500);
        close(open(true), false, 1100, 1110);
    }

    @Test
    public void contactPanelShowsPhotoOrLetterAndThatContactsCalls() throws Exception {
        File photo = new File(app.getFilesDir(), "anna.png");
        // A real 8 by 8 PNG is written so that the contact's file uri decodes to a bitmap.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShortcutDatabaseHelper people = new ShortcutDatabaseHelper(app);
        // The number goes in packageName, which the table stores as the contact's number; Bob and
        // the unnamed contact have no photo.
        people.insertEntry(new AppEntry("Anna", "9876543210", null, Uri.fromFile(photo).toString()));
        people.insertEntry(new AppEntry("Bob", "555", null, null));
        people.insertEntry(new AppEntry("", "777", null, null));
        // Call rows of number, type, date and duration. The first two count as Anna's below but
        // the one with a leading 0 does not, and types 1 and 2 show as In-Coming and Out-Going.
        CallLogProvider.rows = new String[][]{{"9876543210", "1", "1700000000000", "30"},
                {"+919876543210", "2", "1700000100000", "45"}, {"09876543210", "3", "1700000200000", "60"}};
        View bar = open(false);
        RecyclerView list = bar.findViewById(R.id.recpeo);
        // Anna has a photo, so her row hides the letter, while Bob's row shows the first letter of
        // his name.
        assertEquals(View.GONE, shown(list.getChildAt(0), R.id.letter));
        assertEquals("B", text(list.getChildAt(1), R.id.letter));

        tapRow(bar, R.id.recpeo, 0);
        View panel = lastWindow();
        assertEquals("Anna", text(panel, R.id.name));
        // The panel shows the decoded photo and hides the letter icon and the no-calls note,
        // because calls were found.
        assertNotNull(((BitmapDrawable) ((ImageView) panel.findViewById(R.id.contacticon)).getDrawable()).getBitmap());
        assertEquals(View.GONE, shown(panel, R.id.contacticon2));
        assertEquals(View.GONE, shown(panel, R.id.nocall));
        RecyclerView calls = panel.findViewById(R.id.recents);
        assertEquals(2, calls.getAdapter().getCount());
        assertEquals("In-Coming", text(calls.getChildAt(0), R.id.type));
        // A duration of 30 shows as 30 Sec.
        assertEquals("30 Sec", text(calls.getChildAt(0), R.id.duration));
        assertEquals("Out-Going", text(calls.getChildAt(1), R.id.type));
        back(panel);
        // Back closes only the panel, which is gone by 525 ms, and the bar stays.
        idle(525);
        assertFalse(windows().contains(panel));
        assertTrue(windows().contains(bar));

        tapRow(bar, R.id.recpeo, 1);
        panel = lastWindow();
        assertEquals("Bob", text(panel, R.id.name));
        // With no photo and no matching calls, the letter icon and the no-calls note show and the
        // call list is empty.
        assertEquals(View.VISIBLE, shown(panel, R.id.contacticon2));
        assertEquals(View.VISIBLE, shown(panel, R.id.nocall));
        assertEquals(0, ((RecyclerView) panel.findViewById(R.id.recents)).getAdapter().getCount());

        // Without the call-log permission no calls are read; an empty name opens too.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        back(panel);
        idle(525);
        tapRow(bar, R.id.recpeo, 0);
        // Anna's matching rows are still in the call log, yet the no-calls note shows.
        assertEquals(View.VISIBLE, shown(lastWindow(), R.id.nocall));
        back(lastWindow());
        idle(525);
        tapRow(bar, R.id.recpeo, 2);
        // The contact with an empty name opens a panel whose name is empty.
        assertEquals("", text(lastWindow(), R.id.name));
    }

    @Test
    public void contactButtonsStartTheirIntentsAndCloseBothWindows() {
        new ShortcutDatabaseHelper(app).insertEntry(new AppEntry("Bob", "555", null, null));
        int[] buttons = {R.id.call, R.id.mess, R.id.dial};
        // Call sends tel:555, message views sms:555, and dial starts ACTION_DIAL with no data.
        String[][] intents = {{Intent.ACTION_CALL, "tel:555"}, {Intent.ACTION_VIEW, "sms:555"}, {Intent.ACTION_DIAL, null}};
        // Without the call permission no call is placed.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // With the permission denied, a tap on call shows a toast, starts nothing and still
        // restarts the service.
        tapRow(open(false), R.id.recpeo, 0);
        lastWindow().findViewById(R.id.call).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Call permission not granted", ShadowToast.getTextOfLatestToast());
        assertRestarted();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        for (int i = 0; i < 3; i++) {
            // Each button needs a freshly opened bar and panel, because a click removes both
            // windows at once.
            View bar = open(false);
            tapRow(bar, R.id.recpeo, 0);
            View panel = lastWindow();
            panel.findViewById(buttons[i]).performClick();
            assertFalse(windows().contains(panel));
            assertFalse(windows().contains(bar));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(intents[i][0], intent.getAction());
            assertEquals(intents[i][1], intent.getDataString());
            assertRestarted();
        }
    }

    @Test
    public void togglesShowAndChangeTheDeviceState() {
        ContentResolver resolver = app.getContentResolver();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starting state is wifi on, ringer silent, auto-brightness on and a flash present;
        // Bluetooth starts off and rotation is unset, which reads as off.
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        View bar = open(false);

        assertEquals("Wifi : On", text(bar, R.id.wifit));
        assertEquals("Bluetooth : Off", text(bar, R.id.bluet));
        assertEquals("Sound : Silent", text(bar, R.id.soundt));
        assertEquals("Rotation : Off", text(bar, R.id.datat));
        assertEquals("Auto-Brightness : On", text(bar, R.id.autot));
        assertEquals("Flash : Off", text(bar, R.id.flasht));
        for (String on : new String[]{"Off", "On"}) {
            // Two clicks take wifi off and then back on, with the label and the device state in
            // step.
            bar.findViewById(R.id.wifid).performClick();
            assertEquals("Wifi : " + on, text(bar, R.id.wifit));
            assertEquals(on.equals("On"), wifi.isWifiEnabled());
        }
        for (String on : new String[]{"On", "Off"}) {
            boolean b = on.equals("On");
            // The first pass turns each toggle on and the second turns it off; auto-brightness
            // starts on, so its label and mode go the opposite way. The flash label reads Flash
            // Light once it has been clicked.
            bar.findViewById(R.id.blue).performClick();
            assertEquals("Bluetooth : " + on, text(bar, R.id.bluet));
            assertEquals(b, bluetooth.isEnabled());
            bar.findViewById(R.id.data).performClick();
            assertEquals("Rotation : " + on, text(bar, R.id.datat));
            assertEquals(b ? 1 : 0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
            bar.findViewById(R.id.auto).performClick();
            assertEquals("Auto-Brightness : " + (b ? "Off" : "On"), text(bar, R.id.autot));
            assertEquals(b ? 0 : 1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
            bar.findViewById(R.id.flash).performClick();
            assertEquals("Flash Light : " + on, text(bar, R.id.flasht));
            bar.findViewById(R.id.sound).performClick();
            assertEquals(b ? "Sound : Normal" : "Sound : Silent", text(bar, R.id.soundt));
            // Sound switches between the silent and normal ringer modes.
            assertEquals(b ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        }
        // A torch left on is released when the side bar closes.
        bar.findViewById(R.id.flash).performClick();
        // The flash click just before this is the third, leaving the torch on; the camera is read
        // from the listener's enclosing object.
        Camera torch = ReflectionHelpers.getField(ReflectionHelpers.getField(
                shadowOf((View) bar.findViewById(R.id.flash)).getOnClickListener(), "this$0"), "camera");
        // Data usage starts the power usage summary and closes the bar; idle(0) lets the close
        // finish, which releases the camera.
        bar.findViewById(R.id.datause).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows().contains(bar));
        idle(0);
        assertTrue(shadowOf(torch).isReleased());
        assertRestarted();

        // Without write access the rotation is neither shown nor changed.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        bar = open(false);
        // App ops deny writing settings, so the rotation label drops its state, and a click leaves
        // the setting at the 0 from the second pass.
        assertEquals("Rotation", text(bar, R.id.datat));
        bar.findViewById(R.id.data).performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        // Aeroplane mode is on and shown in its label; a click opens wireless settings and closes
        // the bar.
        assertEquals("Aeroplane Mode : On", text(bar, R.id.airot));
        bar.findViewById(R.id.airo).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows().contains(bar));
    }
}
