// Stands in for Meta Audience Network's com.facebook.ads.AudienceNetworkAds (an ad SDK, not
// rebuilt): only initialize(Context), which ApplicationClass calls. With no ad network behind
// it, it only records that it was initialised.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
