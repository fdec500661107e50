package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NetworkUtils {

    /**
     * Now, in the pattern the download count is stored with.
     */
    public static String currentDateTime() {
        return new SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(new Date());
    }

    /**
     * Whole hours from one date to the other, both read with format. A date that does not parse
     * counts as 0 hours.
     */
    public static long getHoursSince(SimpleDateFormat format, String from, String to) {
        try {
            return TimeUnit.MILLISECONDS.toHours(format.parse(to).getTime() - format.parse(from).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The time from one date to the other, 0 once it has passed: "H:M:S" when compact (hours may
     * exceed 24), otherwise the text for the limit dialog.
     */
    public static String formatTimeDifference(Date from, Date to, boolean compact) {
        long seconds = Math.max(0, to.getTime() - from.getTime()) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (compact) {
            return hours + ":" + minutes + ":" + seconds;
        }
        return String.format(Locale.US, "%dh %02dm %02ds", hours, minutes, seconds);
    }

    /**
     * Records that the after-build prompt is not to be shown again (ResultFragment reads it).
     */
    public static void neverShowAgain(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("preferences_file", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("dont_show_again", true).apply();
    }

    /**
     * The "_data" column of the first row the query finds, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
