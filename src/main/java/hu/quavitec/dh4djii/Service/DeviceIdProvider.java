/*
 * Reads the ANDROID_ID secure setting and turns a missing value into an empty string, so callers
 * never get null.
 */
package hu.quavitec.dh4djii.Service;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    /**
     * The device's ANDROID_ID, or "" when it has none.
     */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
