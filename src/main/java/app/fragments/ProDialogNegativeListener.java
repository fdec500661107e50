/*
 * Handles the negative button of PickBuildingFragment's locked-pack dialog by sending the user to
 * the shop through MainActivity.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.MainActivity;

public class ProDialogNegativeListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public ProDialogNegativeListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment must be attached to a MainActivity; otherwise the cast fails.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the shop, where the pack is unlocked.
        ((MainActivity) fragment.getActivity()).openShop();
    }
}
