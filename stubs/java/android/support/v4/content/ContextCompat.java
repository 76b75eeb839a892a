// Stands in for the support library's ContextCompat; the framework does the work.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /** Whether the permission is granted, as PackageManager.PERMISSION_GRANTED or _DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
