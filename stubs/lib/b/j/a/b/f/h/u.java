/*
 * Stand-in for Play Billing's internal logger (obfuscated u): e(tag, message) logs a warning.
 */
package b.j.a.b.f.h;

import android.util.Log;

public final class u {

    private u() {
    }

    public static void e(String tag, String message) {
        Log.w(tag, message);
    }
}
