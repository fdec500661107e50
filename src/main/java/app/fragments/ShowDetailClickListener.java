/*
 * Dialog button handler that creates a new PickBuildingFragment with the current fragment's
 * arguments and stores it in contentFragment. It then replaces content_frame with it, with slide
 * animations, and adds the transaction to the back stack so that Back returns to the current
 * screen.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.R;

public class ShowDetailClickListener implements DialogInterface.OnClickListener {
   public final PickBuildingFragment fragment;

   public ShowDetailClickListener(final PickBuildingFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      fragment.contentFragment = new PickBuildingFragment();
      fragment.contentFragment.setArguments(fragment.arguments);
      fragment.getFragmentManager().beginTransaction().setCustomAnimations(
            R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
              .replace(R.id.content_frame, fragment.contentFragment).addToBackStack(null).commit();
   }
}
