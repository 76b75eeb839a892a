// Stands in for Play services' SafeParcel reader.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Reads what ParcelWriter writes. A field whose length runs past the parcel's data throws
 * ParcelReadException.
 */
public class ParcelReader {
    /** Reads the object's header; gives the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        if (getFieldId(header) != ParcelWriter.OBJECT) {
            throw new ParcelReadException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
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
            throw new ParcelReadException("Expected size 4 got " + size, parcel);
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
        if (size == ParcelWriter.LONG_LENGTH) {
            size = parcel.readInt();
        }
        if (size < 0 || size > parcel.dataSize() - parcel.dataPosition()) {
            throw new ParcelReadException("Overread allowed size end=" + parcel.dataSize(), parcel);
        }
        return size;
    }

    public static class ParcelReadException extends RuntimeException {
        public ParcelReadException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
