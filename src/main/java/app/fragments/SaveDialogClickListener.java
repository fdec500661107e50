/*
 * Handles the Never button of the result screen's saved dialog: it calls
 * NetworkUtils.neverShowAgain with the fragment's activity, then closes the dialog.
 */
package app.fragments;

import android.app.Dialog;
import android.view.View;

import app.util.NetworkUtils;

public class SaveDialogClickListener implements View.OnClickListener {
    public final ResultFragment fragment;
    public final Dialog dialog;
    public SaveDialogClickListener(ResultFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NetworkUtils.neverShowAgain(fragment.getActivity());
        dialog.dismiss();
    }
}
