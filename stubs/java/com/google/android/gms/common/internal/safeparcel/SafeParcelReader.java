// Stands in for Play services' SafeParcel reader.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Reads what SafeParcelWriter writes. A field whose length runs past the parcel's data throws
 * ParseException.
 */
public class SafeParcelReader {
    /** Reads the object's header; gives the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        if (getFieldId(header) != SafeParcelWriter.OBJECT) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int size = size(parcel, header);
        return parcel.dataPosition() + size;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readInt(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new ParseException("Expected size 4 got " + size, parcel);
        }
        return parcel.readInt();
    }

    /** The field's bundle, or null for an empty field. */
    public static Bundle createBundle(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return bundle;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    // The payload's length, read from the header or after it; it must end inside the data.
    private static int size(Parcel parcel, int header) {
        int size = header >>> 16;
        if (size == SafeParcelWriter.LONG_LENGTH) {
            size = parcel.readInt();
        }
        if (size < 0 || size > parcel.dataSize() - parcel.dataPosition()) {
            throw new ParseException("Overread allowed size end=" + parcel.dataSize(), parcel);
        }
        return size;
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
