/*
 * Static helpers that read and write boolean flags in the app's default SharedPreferences, plus a
 * premium-status check built on them.
 */
package com.rallevik.builderformcpe.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BillingUtils {

    public static boolean getBooleanPreferenceValue(Context context, String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Unlike isPremiumUser, this overload returns true when the key is absent.
     */
    public static boolean getBooleanPreferenceValue(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, true);
    }

    public static void setBooleanPreferenceValue(Context context, String key, boolean value) {
        // A null context makes the write a no-op. apply stores the value in memory right away and
        // writes it to disk asynchronously.
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit()
                    .putBoolean(key, value)
                    .apply();
        }
    }

    private static final String IS_PREMIUM_USER = "IS_PREMIUM_USER";
    /**
     * An absent key counts as not premium.
     */
    public static boolean isPremiumUser(Context context){
        return BillingUtils.getBooleanPreferenceValue(context,IS_PREMIUM_USER,false);
    }
}
