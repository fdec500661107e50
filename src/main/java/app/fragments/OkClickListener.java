/*
 * Closes the given dialog when its view is clicked. The ResultFragment argument is not stored.
 */
package app.fragments;

import android.app.Dialog;
import android.view.View;

public class OkClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public OkClickListener(ResultFragment resultFragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
