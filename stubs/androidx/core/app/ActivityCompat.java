// Stand-in for androidx.core.app.ActivityCompat (AndroidX is not served here): the framework's
// Activity.requestPermissions, whose answer comes to onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No empty-permission check here; AndroidX throws IllegalArgumentException.
        activity.requestPermissions(permissions, requestCode);
    }
}
