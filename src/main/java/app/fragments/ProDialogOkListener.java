package app.fragments;

import android.content.DialogInterface;

public class ProDialogOkListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public ProDialogOkListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The locked pack can't be built, so the screen is left.
        fragment.getFragmentManager().popBackStack();
    }
}
