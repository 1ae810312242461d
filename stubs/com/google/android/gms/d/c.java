// Stand-in for the Play services task listener (OnCompleteListener) that Remote Config uses.
package com.google.android.gms.d;

public interface c<T> {

    /** Called once the task has completed. */
    void a(g<T> task);
}
