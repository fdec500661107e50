/*
 * Dialog button handler that cancels its dialog. The fragment passed to the constructor is not
 * stored.
 */
package app.fragments;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {

	public CancelDialogListener(MapBuilderFragment mapBuilderFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button clicked: cancel the dialog
		dialog.cancel();
	}
}
