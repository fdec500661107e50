package app.fragments;

import android.content.DialogInterface;

import app.backup.OptionsFileEditor;

public class StorageAlertPositiveListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public StorageAlertPositiveListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Switches the game's storage to External (2, as the help screen does), then lists the
        // worlds.
        new OptionsFileEditor(fragment.getContext()).setOptionValue(2);
        fragment.new WorldScanTask().execute();
    }
}
