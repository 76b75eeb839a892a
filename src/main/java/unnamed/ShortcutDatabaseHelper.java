package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the "contacts" table holding rows of id, name, number and uri, in a database file named
 * "shortcuts".
 */
public class ShortcutDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this calls onUpgrade, which does nothing, so a new schema needs code there.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "shortcuts";

    public ShortcutDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public int getEntryCount() {
        // The count comes back as a long and is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "contacts");
    }

    /**
     * One entry per row in table order, with its id; the icon is left null for callers to load
     * from the uri.
     */
    public List<AppEntry> getAllEntries() {
        List<AppEntry> entries = new ArrayList<>();
        // The column order here fixes the indexes read below.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, number, uri FROM contacts", null);
        while (cursor.moveToNext()) {
            // The number column goes into AppEntry's packageName.
            entries.add(new AppEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), null, cursor.getString(3)));
        }
        cursor.close();
        return entries;
    }

    public void insertEntry(AppEntry entry) {
        ContentValues values = new ContentValues();
        values.put("name", entry.getName());
        values.put("number", entry.getPackageName());
        values.put("uri", entry.getUri());
        // id is left out so SQLite assigns it; the row id that insert returns is not used.
        getWritableDatabase().insert("contacts", null, values);
    }

    public void deleteEntry(int id) {
        // Deleting an id that is not present changes nothing.
        getWritableDatabase().delete("contacts", "id=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias of the rowid, so inserts get an id automatically.
        db.execSQL("CREATE TABLE contacts(id INTEGER PRIMARY KEY, name TEXT, number TEXT, uri TEXT)");
    }

    /**
     * Only version 1 exists, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
