/*
 * Stand-in for Play services' OnCompleteListener: called with the task when it completes.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
