// Stands in for the rate-prompt library the app names rate.dialog.core (a renamed copy of a
// public "rate this app" library, not served under this name). MainActivity keeps the counting
// and the conditions itself; it reads these settings and the android_rate_pref_file preferences.
package rate.dialog.core;

import android.content.Context;

public class RateManager {
    public static RateManager instance;

    public int installDays;
    public int launchTimes;
    public int remindInterval;
    public boolean debug;
    public RateDialogHelper dialogHelper = new RateDialogHelper();
    public Context context;

    public RateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True once at least the given number of days have passed since date (ms). */
    public static boolean isOverDate(long date, int days) {
        return System.currentTimeMillis() - date >= days * 24L * 60 * 60 * 1000;
    }
}
