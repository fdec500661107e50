/*
 * Stand-in for FirebaseApp: initializeApp(Context), which ApplicationClass calls, initialises the
 * cloud SDK for the app's run. Here it records the application and starts a new run of the
 * sign-in stand-in (the next anonymous sign-in gets a fresh id). The sign-in and store stand-ins
 * refuse to work before it, as the SDK does.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

public final class FirebaseApp {
    private static Context application;

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        application = context.getApplicationContext();
        FirebaseAuth.newRun();
        return new FirebaseApp();
    }

    public static void checkInitialized() {
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
    }
}
