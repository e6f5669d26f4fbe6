// Stand-in for Firebase's FirebaseApp (Firebase is not served here): keeps the application context
// that the app's first Firebase call hands over, where the real SDK takes it at start-up.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static Context applicationContext;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        // Returns nothing, unlike the real initializeApp, which returns the FirebaseApp.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Firebase has not been given a context in this process");
        }
        return applicationContext;
    }
}
