/*
 * Keeps app entries (an id, a name and a package name) in one SQLite table named we, inside the
 * database qw, opened through SQLiteOpenHelper. insert adds a row, getAll reads every row back as
 * DrawableAppEntry objects, getCount returns the row count and deleteById removes rows by id.
 * onCreate builds the table the first time the database is opened, and onUpgrade drops and
 * rebuilds it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on the next open, which drops table we together with
     * all of its rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "qw";

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public int getCount() {
        int sum = 0;
        String countQuery = "SELECT  * FROM we";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from fetching every row and reading the cursor's size, so the cost grows
        // with the table.
        sum= cursor.getCount();
        cursor.close();
        return sum;
    }

    public List<DrawableAppEntry> getAll() {
        List<DrawableAppEntry> allEntries = new ArrayList<>();
        String selectQuery = "SELECT  * FROM we";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                DrawableAppEntry entry = new DrawableAppEntry();
                // Columns are read by position, so this relies on the order in onCreate: 0 is id,
                // 1 is name and 2 is packname.
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setName(cursor.getString(1));
                entry.setPackageName(cursor.getString(2));
                allEntries.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return allEntries;
    }
    public void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is joined into the where clause, so id 5 gives "id=5"; an id with no row deletes
        // nothing.
        db.delete("we", "id" + "=" + id, null);
        db.close();
    }
    public void insert(DrawableAppEntry app) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", app.getName());
        values.put("packname", app.getPackageName());
        // No id is put, so SQLite assigns one through the INTEGER PRIMARY KEY column, and any id
        // already on app is ignored.
        db.insert("we",null, values);
        db.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_CONTACTS_TABLE = "CREATE TABLE we("
                + "id" + " INTEGER PRIMARY KEY," + "name" + " TEXT,"
                + "packname" + " TEXT"+ ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS we");

        onCreate(db);
    }
}
