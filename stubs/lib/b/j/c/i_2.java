/*
 * Stand-in for FirebaseApp (obfuscated i_2): g(Context), which ApplicationClass calls, initialises
 * the cloud SDK for the app's run. Here it records the application and starts a new run of the
 * sign-in stand-in (the next anonymous sign-in gets a fresh id). The sign-in and store stand-ins
 * refuse to work before it, as the SDK does.
 */
package b.j.c;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

public final class i_2 {
    private static Context application;

    private i_2() {
    }

    public static i_2 g(Context context) {
        application = context.getApplicationContext();
        FirebaseAuth.newRun();
        return new i_2();
    }

    public static void checkInitialized() {
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
    }
}
