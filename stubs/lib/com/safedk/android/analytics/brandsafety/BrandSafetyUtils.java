// Stands in for SafeDK's com.safedk.android.analytics.brandsafety.BrandSafetyUtils (ad SDK
// instrumentation, not rebuilt): detectAdClick(Intent, String) is its hook before an activity
// starts. No ad is on screen here to have been clicked, so it only logs the intent it saw.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d("SafeDK", "detectAdClick " + sdkPackage + " " + intent);
    }
}
