/*
 * Dialog button handler that asks AdsManager to load and show a rewarded ad for the owning
 * fragment's activity, then dismisses the dialog.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.builder.AdsManager;

public class WatchAdClickListener implements DialogInterface.OnClickListener {

	public final MapBuilderFragment owner;

	public WatchAdClickListener(MapBuilderFragment mapBuilderFragment) {
		owner = mapBuilderFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// getActivity() is read at click time, so it reflects the fragment's current host.
		AdsManager.loadAndShowRewarded(owner.getActivity());
		dialog.dismiss();
	}
}
