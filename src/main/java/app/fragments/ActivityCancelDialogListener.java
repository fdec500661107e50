/*
 * Dialog button handler that cancels the dialog it belongs to. The activity passed to the
 * constructor is not kept.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.MainActivity;

public class ActivityCancelDialogListener implements DialogInterface.OnClickListener {

	public ActivityCancelDialogListener(MainActivity mainActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button clicked: cancel the dialog
		dialog.cancel();
	}
}
