/*
 * Closes the dialog whose button was pressed; the task passed to the constructor is not kept.
 */
package app.fragments;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(MapRecoveryFragment.ExtractBackupTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
