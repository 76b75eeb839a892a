/*
 * Read-only contact row: values go in through the constructors and there are no setters, so
 * changing a contact means building a new entry. ShortcutDatabaseHelper writes name, packageName
 * and uri into its table and reads them back through the id-taking constructor with a null icon.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A contact row: id, name, packageName (which holds the phone number), icon and the photo uri.
 */
public class AppEntry {
    private int id;
    private String name;
    private String packageName;
    private Bitmap icon;
    private String uri;

    /**
     * Leaves id at 0; insertEntry never writes the id, so the table assigns it.
     */
    public AppEntry(String name, String packageName, Bitmap icon, String uri) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.uri = uri;
    }

    public AppEntry(int id, String name, String packageName, Bitmap icon, String uri) {
        this(name, packageName, icon, uri);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getUri() {
        return uri;
    }
}
