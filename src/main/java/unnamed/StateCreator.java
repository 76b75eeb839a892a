/*
 * Turns a zzg into a safe-parcel record and back, and serves as the Parcelable creator for it.
 * writeState emits three numbered fields inside one object header. readState walks the fields up
 * to the header's end and matches each one by its id, so the order of fields in the parcel does
 * not matter.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.internal.zzg;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class StateCreator implements Parcelable.Creator {
    /**
     * The offset returned by beginObjectHeader must be passed to finishObjectHeader so the
     * record's total size can be filled in after the fields are written. The false flag on the
     * bundle write means a null bundle is left out rather than written.
     */
    public static void writeState(zzg zzgVar, Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zzgVar.a);
        SafeParcelWriter.writeInt(parcel, 2, zzgVar.a());
        SafeParcelWriter.writeBundle(parcel, 3, zzgVar.a_3(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    public zzg readState(Parcel parcel) {
        int i = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        int i2 = 0;
        // Ids that are absent keep their defaults of 0, 0 and null. Unknown ids are skipped, so a
        // record with extra fields still reads.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Landing past end means a field length ran over the record. That case is reported as an
        // exception instead of returning a partly read object.
        if (parcel.dataPosition() == end) {
            return new zzg(i2, i, bundle);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=").append(end);
        throw new SafeParcelReader.ParseException(stringBuilder.toString(), parcel);
    }

    public zzg[] newStateArray(int i) {
        return new zzg[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readState(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newStateArray(i);
    }
}
