// Stands in for SafeDK's com.safedk.android.utils.Logger (ad SDK instrumentation, not rebuilt):
// d(String) writes the message to the debug log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
