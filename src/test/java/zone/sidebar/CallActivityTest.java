/*
 * Robolectric tests for the contact-picking screen, fed by the Contacts provider's seven rows.
 * Tapping a listed name stores that person in the shortcut database, and the screen then restarts
 * itself, which reopen follows. The stored people appear in a second list where each can be
 * removed. Search narrows the list by a case-insensitive name prefix, and opening the screen asks
 * for contacts access (code 1) and then call access (code 2). setUp runs before each test,
 * registering the provider and a small PNG behind the photo URI.
 */
package zone.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppEntry;
import unnamed.ShortcutDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
// Tall enough that every row is on screen under the native ad.
@Config(qualifiers = "h1200dp")
public class CallActivityTest {
    /**
     * Photo URI given to both "Ann Lee" rows; setUp serves PNG bytes for it, and the stored entry
     * for Ann Lee must carry this exact string.
     */
    static final String PHOTO = "content://com.android.contacts/photo/2";

    /** The phone's contacts, one row a number, rows of one contact next to each other. */
    public static class Contacts extends CursorProvider {
        /**
         * The cursor handed out most recently, kept so a test can check that the screen closed it
         * after reading.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            // Names are read from display_name and numbers from data1; the two "Ann Lee" rows
            // share a name and a photo, so the list shows that name once.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1", "photo_uri"});
            last = c;
            c.addRow(new Object[]{1, "An", "1 1", null});
            c.addRow(new Object[]{2, "Ann", "22", null});
            // The plus sign and the space in "+44 333" are dropped on storing, giving "44333".
            c.addRow(new Object[]{3, "Ann Lee", "+44 333", PHOTO});
            c.addRow(new Object[]{4, "Ann Lee", "444", PHOTO});
            c.addRow(new Object[]{5, "anne", "55", null});
            c.addRow(new Object[]{6, "Bob", "66", null});
            // An empty name is the last row and still appears in the list.
            c.addRow(new Object[]{7, "", "77", null});
            return c;
        }
    }

    @Before
    public void setUp() {
        // Queries to the com.android.contacts authority now reach Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 bitmap is compressed to PNG once; the supplier builds a new stream over the same
        // bytes on each open, because a stream can be read only once.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(PHOTO), () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs posted work, such as
     * list loading, before any assertion.
     */
    private static CallActivity open(Intent intent) {
        CallActivity a = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Follows the screen's restart of itself. */
    private static CallActivity reopen(CallActivity a) {
        // The screen must already be finishing; the intent it started is used to build the next
        // instance.
        assertTrue(a.isFinishing());
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The names in the contacts list. */
    private static List<String> shown(CallActivity a) {
        // Only child views that are laid out are read, so a row off screen would be missing from
        // the result; the tall qualifier keeps every row laid out.
        RecyclerView list = a.findViewById(R.id.rcc2);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.cn)).getText().toString());
        }
        return out;
    }

    private static void tap(CallActivity a, String name) {
        RecyclerView list = a.findViewById(R.id.rcc2);
        // If the name is not shown, indexOf gives -1, getChildAt returns null, and the click
        // throws.
        list.getChildAt(shown(a).indexOf(name)).performClick();
    }

    @Test
    public void pickAndRemovePeople() {
        CallActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
        LinearLayout ad = a.findViewById(R.id.native_ad_container);
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        // A contact with an empty name is listed too.
        assertEquals(List.of("An", "Ann", "Ann Lee", "anne", "Bob", ""), shown(a));

        // Picking a person restarts the screen, so the second tap has to go to the instance that
        // reopen returns.
        tap(a, "Ann Lee");
        a = reopen(a);
        tap(a, "Bob");
        // The helper opens the same database the screen writes, so its entries can be checked
        // directly.
        ShortcutDatabaseHelper db = new ShortcutDatabaseHelper(a);
        List<AppEntry> stored = db.getAllEntries();
        assertEquals("Ann Lee", stored.get(0).getName());
        assertEquals("44333", stored.get(0).getPackageName());
        assertEquals(PHOTO, stored.get(0).getUri());
        assertEquals("66", stored.get(1).getPackageName());
        // Bob has no photo, so his stored URI stays null.
        assertNull(stored.get(1).getUri());

        a = reopen(a);
        // The chosen people appear in rcc3, in the order they were stored.
        RecyclerView chosen = a.findViewById(R.id.rcc3);
        assertEquals(2, chosen.getChildCount());
        assertNotNull(((ImageView) chosen.getChildAt(0).findViewById(R.id.appicon)).getDrawable());
        // Ann Lee has a photo, so her letter view is hidden; Bob has none, so his row shows his
        // first letter, "B".
        assertEquals(View.GONE, chosen.getChildAt(0).findViewById(R.id.letter2323).getVisibility());
        assertEquals("B", ((TextView) chosen.getChildAt(1).findViewById(R.id.letter2323)).getText().toString());
        // The person with no photo is removed by its id.
        chosen.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        // Removing Bob leaves only Ann Lee in the database.
        assertEquals(1, db.getEntryCount());
        a = reopen(a);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rcc3)).getChildCount());
    }

    @Test
    public void searchMatchesNamePrefixIgnoringCase() {
        CallActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
        EditText search = a.findViewById(R.id.Search2);
        // "ann" matches "Ann", "Ann Lee" and "anne" whatever their case, and skips "An", which is
        // shorter than the search text.
        search.setText("ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ann", "Ann Lee", "anne"), shown(a));
        // Names shorter than the text ("An" first, "Ann" and "Bob" later) are passed over.
        search.setText("ANNE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("anne"), shown(a));
        // The search re-queries the provider, and the cursor from that query is closed once it has
        // been read.
        assertTrue(Contacts.last.isClosed());
        // A trailing space is trimmed off the text and its length alike.
        search.setText("Ann ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ann", "Ann Lee", "anne"), shown(a));
    }

    @Test
    public void permissionsChain() {
        CallActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // On opening, the screen asks for READ_CONTACTS with request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // A denial (-1) makes the screen ask again with code 1; a grant (0) moves it on to code 2.
        a.onRequestPermissionsResult(1, contacts, new int[]{-1});
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, contacts, new int[]{0});
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        // Granting CALL_PHONE under code 2 ends the chain with a toast asking the user to reopen
        // the list.
        assertEquals("PLEASE RE-ENTER THE CONTACT LIST", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeKeepsIds() {
        ShortcutDatabaseHelper db = new ShortcutDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertEntry(new AppEntry("A", "1", null, null));
        db.insertEntry(new AppEntry("B", "2", null, "u"));
        db.insertEntry(new AppEntry("C", "3", null, null));
        List<AppEntry> all = db.getAllEntries();
        // The middle entry is deleted by its id; the remaining two keep their order and their
        // original ids, so an id is not a list position.
        db.deleteEntry(all.get(1).getId());
        List<AppEntry> left = db.getAllEntries();
        assertEquals(2, left.size());
        assertEquals("A", left.get(0).getName());
        assertEquals(all.get(0).getId(), left.get(0).getId());
        assertEquals("C", left.get(1).getName());
        assertEquals(all.get(2).getId(), left.get(1).getId());
    }
}
