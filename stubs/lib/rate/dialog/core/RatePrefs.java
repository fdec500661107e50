// Part of the stand-in for the rate-prompt library (package rate.dialog.core, not served): the
// preferences file and keys that MainActivity reads and the prompt's buttons write.
package rate.dialog.core;

import android.content.Context;
import android.content.SharedPreferences;

final class RatePrefs {
    static final String FILE = "android_rate_pref_file";
    static final String IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";
    static final String REMIND_INTERVAL = "android_rate_remind_interval";

    static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
    }
}
