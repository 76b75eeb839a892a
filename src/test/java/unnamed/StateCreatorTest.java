/*
 * Checks StateCreator on safe-parcel data. writeState followed by createFromParcel gives back all
 * three values of a zzg. readState skips a field id it does not know, leaves a field that was
 * never written null, and throws ParseException when the object's declared length cuts into a
 * field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.internal.zzg;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateCreatorTest {
    private final StateCreator creator = new StateCreator();

    @Test
    public void writesAndReadsBack() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        Parcel parcel = Parcel.obtain();
        StateCreator.writeState(new zzg(3, 7, bundle), parcel, 0);
        // Rewinds to the start, because reading would otherwise continue from where writing
        // stopped.
        parcel.setDataPosition(0);
        zzg state = (zzg) creator.createFromParcel(parcel);
        assertEquals(3, state.a);
        assertEquals(7, state.a());
        assertEquals("v", state.a_3().getString("k"));
    }

    @Test
    public void skipsUnknownFieldAndRefusesOverrun() {
        Parcel parcel = Parcel.obtain();
        // start is where the fields begin; the object's length word is the four bytes just before
        // it, which finishObjectHeader fills in.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        // Field 9 is not one that zzg reads, and field 3 is never written, so a_3() gives null
        // below.
        SafeParcelWriter.writeInt(parcel, 9, 99);
        SafeParcelWriter.writeInt(parcel, 2, 7);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        zzg state = creator.readState(parcel);
        assertEquals(3, state.a);
        assertEquals(7, state.a());
        assertNull(state.a_3());

        // The object's length now ends inside field 1.
        parcel.setDataPosition(start - 4);
        // Field 1 takes a 4-byte header and a 4-byte int, so a length of 4 ends halfway through
        // it.
        parcel.writeInt(4);
        parcel.setDataPosition(0);
        assertThrows(SafeParcelReader.ParseException.class, () -> creator.readState(parcel));
    }
}
