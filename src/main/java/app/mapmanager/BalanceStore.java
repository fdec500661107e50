/*
 * Wraps the private "MAIN_PREF" preferences file, reading a stored integer balance and writing a
 * boolean flag; the field is public, so other code can use the same preferences directly.
 */
package app.mapmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BalanceStore {
    public SharedPreferences preferences;

    public BalanceStore(Context context) {
        this.preferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getBalance() {
        // Yields 0 until a balance has been stored under this key.
        return this.preferences.getInt("balance", 0);
    }

    /**
     * Records whether the old com.mojang tree was granted.
     */
    public void setPermissionGranted(boolean granted) {
        this.preferences.edit().putBoolean("permission_granted", granted).apply();
    }
}
