// Stand-in for the Play services Task that Remote Config returns: a task that has already
// completed, successfully or not.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /** Calls the listener on the activity's main thread, after the caller has returned. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return successful;
    }
}
