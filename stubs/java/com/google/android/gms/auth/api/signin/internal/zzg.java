// Plain stand-in for the Google sign-in internal zzg class, the state StateCreator parcels.
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

/**
 * Two ints and a bundle, as StateCreator writes and reads them (field ids 1, 2, 3).
 */
public class zzg {
    public int a;
    private final int b;
    private final Bundle c;

    public zzg(int a, int b, Bundle c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public int a() {
        return b;
    }

    public Bundle a_3() {
        return c;
    }
}
