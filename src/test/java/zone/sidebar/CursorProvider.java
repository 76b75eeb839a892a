package zone.sidebar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A content provider that only answers queries: the tests' stand-in for contacts and the call log. */
public abstract class CursorProvider extends ContentProvider {
    /**
     * Returning true lets the provider load; the writes below are ignored and change no rows.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
