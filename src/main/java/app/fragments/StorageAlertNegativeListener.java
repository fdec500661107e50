package app.fragments;

import android.content.DialogInterface;

public class StorageAlertNegativeListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public StorageAlertNegativeListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves the storage option as it is and goes back.
        fragment.getFragmentManager().popBackStack();
    }
}
