/*
 * Click handler that dismisses the activity's removeAdsDialog, read from the activity when the
 * click happens.
 */
package app.fragments;

import android.view.View;

import com.rallevik.builderformcpe.MainActivity;

public class DismissDialogListener implements View.OnClickListener {

	public final MainActivity activity;

	public DismissDialogListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		activity.removeAdsDialog.dismiss();
	}
}
