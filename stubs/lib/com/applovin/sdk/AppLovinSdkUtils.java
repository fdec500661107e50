// Stands in for AppLovin's com.applovin.sdk.AppLovinSdkUtils: only runOnUiThread, which the
// billing helper uses to show its toasts from billing callbacks.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinSdkUtils {
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
