// Stands in for SafeDK's com.safedk.android.internal.DexBridge (ad SDK instrumentation, not
// rebuilt): appClassOnCreateBefore(Context) is its hook at the start of Application.onCreate.
// Nothing is instrumented here, so the hook only logs that it ran.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Log.d("SafeDK", "appClassOnCreateBefore " + context.getPackageName());
    }
}
