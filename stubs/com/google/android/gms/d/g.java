// Stand-in for the Play services Task that Remote Config returns: a task that has already
// completed, successfully or not.
package com.google.android.gms.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g<T> {

    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    /** Calls the listener on the activity's main thread, after the caller has returned. */
    public g<T> a(Activity activity, final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return successful;
    }
}
