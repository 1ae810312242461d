// Stand-in for the Play services task listener (OnCompleteListener) that Remote Config uses.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    /** Called once the task has completed. */
    void onComplete(Task<T> task);
}
