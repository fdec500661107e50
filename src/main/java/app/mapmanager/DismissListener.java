/*
 * A dialog button listener that closes its dialog, whichever button index it receives.
 */
package app.mapmanager;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
