// Stand-in for Firebase Analytics (Firebase is not served here): records nothing; getInstance hands
// the context to FirebaseApp.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        return INSTANCE;
    }
}
