// Stands in for the support library's ActivityCompat; the framework does the work.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; the support library also works below it.
        activity.requestPermissions(permissions, requestCode);
    }
}
