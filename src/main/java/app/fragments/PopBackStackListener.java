/*
 * Dialog button handler that pops the top entry off the back stack of the fragment's manager. It
 * does not itself act on the dialog it receives.
 */
package app.fragments;

import android.content.DialogInterface;

public class PopBackStackListener implements DialogInterface.OnClickListener {
	public final MapBuilderFragment fragment;

	public PopBackStackListener(MapBuilderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getFragmentManager().popBackStack(); // Pop the BackStack
	}
}
