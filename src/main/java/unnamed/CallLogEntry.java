package unnamed;

import android.graphics.Bitmap;

/**
 * One call of a contact: its type, date and duration as shown, and the contact's photo or letter.
 */
public class CallLogEntry {
    private String type;
    /**
     * Date and duration arrive already formatted as text; this class does no formatting.
     */
    private String date;
    private String duration;
    /**
     * May be null; RecentsAdapter then shows the letter over a coloured square instead.
     */
    private Bitmap photo;
    private String letter;

    public CallLogEntry(String type, String date, String duration, Bitmap photo, String letter) {
        this.type = type;
        this.date = date;
        this.duration = duration;
        this.photo = photo;
        this.letter = letter;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getLetter() {
        return letter;
    }
}
