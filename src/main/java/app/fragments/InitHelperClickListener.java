/*
 * Dialog button handler that calls dontShowInitHelper and then openNextFragment on the given
 * PickBuildingFragment, whichever button was pressed.
 */
package app.fragments;

import android.content.DialogInterface;

public class InitHelperClickListener implements DialogInterface.OnClickListener {
   public final PickBuildingFragment fragment;

   public InitHelperClickListener(final PickBuildingFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      fragment.dontShowInitHelper();
      fragment.openNextFragment();
   }
}
