// Stand-in for Play services' Task (Play services is not served here): a task that has completed with
// its result; listeners hear of it on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // Always true here, and getException always null, since this stub has no failed or
        // cancelled state, unlike Play services' Task.
        return true;
    }

    public Exception getException() {
        return null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
