/*
 * Drives the Splash and Exit activities under Robolectric against a FeedServer listening on the
 * port of AdManager.zoneUrl, where serve writes each test's feed. Most tests call serve and then
 * start, which builds Splash, waits through settle until the grid has an adapter, and discards any
 * launches made during setup. After that, next() sees only intents caused by the test's own
 * clicks. Splash.apps and Splash.gridApps are static, so they outlive activities; reset clears
 * them before each test, and tests call it again to imitate a fresh launch. Names are compared as
 * sets, so row order is never checked.
 */
package zone.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.FeedServer;
import unnamed.AdItem;
import unnamed.AdManager;

/** Splash's feed, registration and buttons, and the Exit screen, against the stub feed server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashTest {
    /**
     * Each test gets fresh folders for its served feed and icons.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by serve or directly by a test; stays null when none was started.
     */
    FeedServer server;

    /**
     * The static lists would otherwise carry one test's fetch into the next. A test calling this
     * mid-way also keeps the following start() from reusing lists the previous fetch filled.
     */
    @Before public void reset() {
        Splash.apps.clear();
        Splash.gridApps.clear();
    }

    @After public void stop() {
        if (server != null) server.stop();
    }

    /**
     * A feed of 12 puts apps 0 to 9 in the grid and under appListKey, and apps 10 and 11 under
     * appGridKey. Offline, a tap launches nothing and only toasts.
     */
    @Test public void feedFillsGridAndSavedListsAndOpensLinks() throws Exception {
        serve(12, -1);
        Splash s = start();
        AdapterView<?> g = s.findViewById(R.id.gridview1);
        // Waits until every laid-out row's icon has a drawable, meaning Picasso delivered them
        // all.
        settle(() -> { for (int i = 0; i < g.getChildCount(); i++) if (((ImageView) g.getChildAt(i).findViewById(R.id.appicon)).getDrawable() == null) return false; return true; });
        assertEquals(names(0, 10), shown(g));
        assertEquals(names(0, 10), titles(Splash.loadList(s, Splash.appListKey)));
        assertEquals(names(10, 12), titles(Splash.loadList(s, Splash.appGridKey)));
        assertEquals(link(g, 3), tap(s, g, 3).getDataString());

        offline();
        assertNull(tap(s, g, 3));
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
        // With the static lists cleared and no connection reported, the new Splash is still
        // expected to show the first ten apps.
        reset();
        assertEquals(names(0, 10), shown(start().findViewById(R.id.gridview1)));
    }

    /**
     * Form encoding turns the space in "Side Bar" into "+". The second start waits 500 ms and
     * expects no second post, so registration is remembered beyond the static lists.
     */
    @Test public void firstOnlineStartRegistersOnce() throws Exception {
        serve(12, -1);
        start();
        settle(() -> server.posts().size() == 1);
        assertEquals("app_name=Side+Bar", server.posts().get(0));
        reset();
        start();
        Thread.sleep(500);
        assertEquals(1, server.posts().size());
    }

    @Test public void buttons() throws Exception {
        serve(12, -1);
        Splash s = start();
        s.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
        s.findViewById(R.id.rate1).performClick();
        assertEquals(AdManager.playStoreUrl, next(s).getDataString());
        s.findViewById(R.id.txtPrivacy).performClick();
        assertEquals(AdManager.privacyUrl, next(s).getDataString());
        s.onBackPressed();
        assertEquals(Exit.class.getName(), next(s).getComponent().getClassName());

        // Request code 1 is the one the result calls below pass back.
        assertEquals(1, shadowOf(s).getLastRequestedPermission().requestCode);
        // The permissions asked for are the ones checked, both of which can be granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(s).getLastRequestedPermission().requestedPermissions);
        // The permissions array is null, so these calls rely on the handler reading only the grant
        // results. A single denial among them gives "Permission Denied".
        s.onRequestPermissionsResult(1, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        s.onRequestPermissionsResult(1, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        offline();
        s.findViewById(R.id.rate1).performClick();
        s.findViewById(R.id.txtPrivacy).performClick();
        assertNull(next(s));
        // The 4 toasts are the two permission results plus one for each offline click, so start
        // showed none.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
    }

    @Test public void exitScreen() throws Exception {
        serve(12, -1);
        Splash s = start();
        s.onBackPressed();
        // Exit is built with the intent Splash started on back.
        Exit e = Robolectric.buildActivity(Exit.class, next(s)).setup().get();
        AdapterView<?> g = e.findViewById(R.id.list_exit);
        assertEquals(names(10, 12), shown(g));
        assertEquals(link(g, 1), tap(e, g, 1).getDataString());
        e.findViewById(R.id.btnMore).performClick();
        assertEquals("market://search?q=pub:" + Splash.apps.get(0).getTitle().substring(4), next(e).getDataString());
        e.findViewById(R.id.btnyes).performClick();
        assertTrue(e.isFinishing());

        // Exit is built without an intent and with the static lists empty, yet it is still
        // expected to show apps 10 and 11.
        reset();
        e = Robolectric.buildActivity(Exit.class).setup().get();
        g = e.findViewById(R.id.list_exit);
        assertEquals(names(10, 12), shown(g));
        assertEquals(link(g, 0), tap(e, g, 0).getDataString());
        e.findViewById(R.id.btnno).performClick();
        assertEquals(Splash.class.getName(), next(e).getComponent().getClassName());
        assertTrue(e.isFinishing());
    }

    /**
     * start() has already fetched once and two more loads overlap here. Counts of 10 and 2, not a
     * multiple of them, show each load replaces the lists rather than appending.
     */
    @Test public void secondLoadInFlightReplacesTheFirst() throws Exception {
        serve(12, -1);
        Splash s = start();
        // As setUp's fetch and a reload do when the reload starts before the fetch ends
        s.new DataLoadTask(AdManager.zoneUrl, s).execute(new String[0]);
        Splash.DataLoadTask reload = s.new DataLoadTask(AdManager.zoneUrl, s);
        reload.execute(new String[0]);
        settle(() -> reload.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(10, Splash.apps.size());
        assertEquals(2, Splash.gridApps.size());
    }

    @Test public void feedOfTenLeavesExitEmpty() throws Exception {
        serve(10, -1);
        Splash s = start();
        assertEquals(names(0, 10), shown(s.findViewById(R.id.gridview1)));
        assertTrue(Splash.gridApps.isEmpty());
        // Nothing left for Exit is saved as null, not as an empty list.
        assertNull(Splash.loadList(s, Splash.appGridKey));
        assertEquals(0, ((AdapterView<?>) Robolectric.buildActivity(Exit.class).setup().get().findViewById(R.id.list_exit)).getCount());
    }

    @Test public void feedThatCannotBeHadLeavesGridEmpty() throws Exception {
        // The folder holds no feed.json, so the fetch fails. start() still returns because the
        // adapter is set, only empty.
        server = FeedServer.start(tmp.newFolder(), new URL(AdManager.zoneUrl).getPort());
        Splash s = start();
        assertEquals(0, ((AdapterView<?>) s.findViewById(R.id.gridview1)).getCount());
        assertNull(Splash.loadList(s, Splash.appListKey));
    }

    @Test public void itemMissingFieldKeepsItemsBefore() throws Exception {
        // Item 3 lacks over_icon. Only items 0 to 2 survive and no apps reach gridApps, so loading
        // stops at the first incomplete item.
        serve(12, 3);
        Splash s = start();
        assertEquals(names(0, 3), shown(s.findViewById(R.id.gridview1)));
        assertEquals(names(0, 3), titles(Splash.loadList(s, Splash.appListKey)));
        assertTrue(Splash.gridApps.isEmpty());
    }

    /** Serves a feed of n apps "App i" (the one at missing without over_icon) with the sample icons. */
    void serve(int n, int missing) throws Exception {
        File dir = tmp.newFolder(), icons = new File(dir, "icons");
        icons.mkdir();
        // Copies the sample icons so the server can serve them under /icons/.
        for (File f : new File("stubs/server/sample/icons").listFiles()) Files.copy(f.toPath(), new File(icons, f.getName()).toPath());
        int port = new URL(AdManager.zoneUrl).getPort();
        StringBuilder b = new StringBuilder("{\"data\":[");
        for (int i = 0; i < n; i++) {
            // App i uses icon (i+1).png, so App 0 gets 1.png.
            String icon = "http://localhost:" + port + "/icons/" + (i + 1) + ".png";
            b.append(i > 0 ? "," : "").append("{\"app_name\":\"App ").append(i).append("\",\"app_link\":\"market://details?id=app").append(i)
                    .append("\",\"account_link\":\"market://search?q=pub:").append(i).append("\",\"app_icon\":\"").append(icon)
                    .append(i == missing ? "\"}" : "\",\"over_icon\":\"" + icon + "\"}");
        }
        Files.write(new File(dir, "feed.json").toPath(), b.append("]}").toString().getBytes());
        // Uses the same port as AdManager.zoneUrl, since that is the address Splash fetches.
        server = FeedServer.start(dir, port);
    }

    Splash start() {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        settle(() -> ((AdapterView<?>) s.findViewById(R.id.gridview1)).getAdapter() != null);
        // Drops launches made during setup so next() returns only what the test causes.
        shadowOf(s).clearNextStartedActivities();
        return s;
    }

    /** Runs the main looper, moving the clock on (Picasso's deliveries wait for it), until ok holds. */
    static void settle(BooleanSupplier ok) {
        // Allows up to 250 rounds, about 5 s of real and looper time each. The sleep lets
        // background threads run and idleFor runs main-thread work posted meanwhile.
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition never held.
        assertTrue(ok.getAsBoolean());
        // Extra looper time so delayed work queued just before the condition held also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void offline() {
        // A null active network makes connectivity checks see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent next(android.app.Activity a) {
        // Pops the next started intent, or null when nothing was launched.
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent tap(android.app.Activity a, AdapterView<?> g, int i) {
        // Clicks child i as position i, so i must be a currently laid-out row.
        g.performItemClick(g.getChildAt(i), i, i);
        return next(a);
    }

    static String link(AdapterView<?> g, int i) {
        return "market://details?id=app" + ((TextView) g.getChildAt(i).findViewById(R.id.appname)).getText().toString().substring(4);
    }

    /**
     * The range is half-open: names(10, 12) is {"App 10", "App 11"}.
     */
    static Set<String> names(int from, int to) {
        Set<String> s = new HashSet<>();
        for (int i = from; i < to; i++) s.add("App " + i);
        return s;
    }

    static Set<String> shown(AdapterView<?> g) {
        Set<String> s = new HashSet<>();
        // Reads only the rows laid out as children, not the adapter's count.
        for (int i = 0; i < g.getChildCount(); i++) s.add(((TextView) g.getChildAt(i).findViewById(R.id.appname)).getText().toString());
        return s;
    }

    static Set<String> titles(List<AdItem> items) {
        Set<String> s = new HashSet<>();
        for (AdItem a : items) s.add(a.getTitle());
        return s;
    }
}
