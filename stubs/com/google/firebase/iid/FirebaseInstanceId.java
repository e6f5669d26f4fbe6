// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): this installation's
// messaging token is a random id made on first use and kept in the app's private preferences, so it
// stays the same across runs of the app.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The preferences are read and written on the calling thread and a finished task comes
        // back, where the real call fetches the token in the background.
        SharedPreferences store = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
        }
        String result = token;
        return new Task<>(() -> result);
    }
}
