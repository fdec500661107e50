/*
 * Stand-in for Firebase Authentication, anonymous sign-in only. There is no server: signing in
 * makes a user with a fresh random id, which lasts for the app's run (FirebaseApp.initializeApp starts a run).
 * As with the SDK, sign-in completes later, on the main looper; until then there is no user.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        com.google.firebase.FirebaseApp.checkInitialized();
        return instance;
    }

    /** Called by FirebaseApp.initializeApp: a new run of the app starts signed out. */
    public static synchronized void newRun() {
        instance.currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public Task<FirebaseUser> signInAnonymously() {
        Task<FirebaseUser> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseUser user;
            synchronized (FirebaseAuth.class) {
                if (currentUser == null) {
                    currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                }
                user = currentUser;
            }
            task.setResult(user);
        });
        return task;
    }
}
