// Stands in for Play services' SafeParcel writer.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Writes each field as a header int, the field id in the low 16 bits and the payload's byte length
 * in the high 16 bits, then the payload. A length of 0xFFFF means the length follows as an int.
 * An object is a field of id OBJECT whose payload is its fields.
 */
public class SafeParcelWriter {
    static final int OBJECT = 0x4F42;
    static final int LONG_LENGTH = 0xFFFF;

    /** Starts the object; gives the start to hand to finishObjectHeader. */
    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, OBJECT);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finish(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    /** A null bundle is written as an empty field when writeNullHeader is set, else left out. */
    public static void writeBundle(Parcel parcel, int id, Bundle bundle, boolean writeNullHeader) {
        if (bundle == null) {
            if (writeNullHeader) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = begin(parcel, id);
        parcel.writeBundle(bundle);
        finish(parcel, start);
    }

    // Writes a header whose length follows, as 0 for now; gives where the payload starts.
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(LONG_LENGTH << 16 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Writes the payload's length before its start.
    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
