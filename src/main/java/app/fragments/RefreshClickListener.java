/*
 * Dialog button handler that only calls openNextFragment on the given PickBuildingFragment,
 * whichever button was pressed.
 */
package app.fragments;

import android.content.DialogInterface;

public class RefreshClickListener implements DialogInterface.OnClickListener {
   public final PickBuildingFragment fragment;

   public RefreshClickListener(final PickBuildingFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      fragment.openNextFragment();
   }
}
