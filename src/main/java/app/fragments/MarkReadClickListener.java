/*
 * Dialog button handler that sets the read flag to true in the MAIN_PREF preferences of the
 * fragment's hostActivity and then cancels the dialog. apply() makes the value visible in memory
 * at once and writes it to disk asynchronously.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MarkReadClickListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public MarkReadClickListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = fragment.hostActivity;

        SharedPreferences pref = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("read", true).apply();

        dialog.cancel();
    }
}
