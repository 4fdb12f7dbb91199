// Stand-in for Google Play services' tasks API (an AAR only): the listener of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
