/*
 * Dialog button handler that pops the most recent back stack entry of the fragment's
 * FragmentManager, undoing that transaction, whichever button was pressed.
 */
package app.fragments;

import android.content.DialogInterface;

public class PopBackStackClickListener implements DialogInterface.OnClickListener {
    public final PickBuildingFragment fragment;

    public PopBackStackClickListener(final PickBuildingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getFragmentManager().popBackStack();
    }
}
