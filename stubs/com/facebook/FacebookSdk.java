// Stand-in for the Facebook SDK's FacebookSdk (Facebook is not served here): initialised once an
// application id has been set.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
        // Ignores the context, so unlike the SDK an app id in the manifest does not count.
        if (applicationId == null) {
            throw new FacebookException("Set an application id before initialising the SDK");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
