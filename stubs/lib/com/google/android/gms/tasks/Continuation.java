/*
 * Stand-in for Play services' Continuation: turns a completed task into the next task's result;
 * what it throws fails the next task.
 */
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
