/*
 * Mutable app row: name, package name and id can be changed through setters, while the icon is set
 * only by a constructor. The tests insert entries built without an id, leaving it 0, and the
 * entries they read back keep the ids the store gave them.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An app row: id, name, package name and icon.
 */
public class DrawableAppEntry {
    private int id;
    private String name;
    private String packageName;
    private Drawable icon;

    /**
     * Leaves every field null and id 0 until the setters fill them; the icon stays null because it
     * has no setter.
     */
    public DrawableAppEntry() {
    }

    public DrawableAppEntry(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public DrawableAppEntry(int id, String name, Drawable icon, String packageName) {
        this(name, icon, packageName);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
