/*
 * Stand-in for Play services' Task: the outcome of an operation of the sign-in and cloud-store
 * stand-ins, which complete it with setResult or setException. As with the SDK's tasks, success,
 * failure and completion listeners run on the main looper (also when added after completion);
 * continueWith runs its continuation on the executor it is given.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> whenComplete = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized void setResult(TResult result) {
        this.result = result;
        complete();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        complete();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(main::post, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(main::post, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    /** The SDK drops the listener when the activity stops; here it is called like the others. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        whenComplete(main::post, () -> listener.onComplete(this));
        return this;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        Task<TContinuationResult> next = new Task<>();
        whenComplete(executor, () -> {
            try {
                next.setResult(continuation.then(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    private synchronized void whenComplete(Executor executor, Runnable callback) {
        if (complete) {
            executor.execute(callback);
        } else {
            whenComplete.add(() -> executor.execute(callback));
        }
    }

    private void complete() {
        complete = true;
        for (Runnable callback : whenComplete) {
            callback.run();
        }
        whenComplete.clear();
    }
}
