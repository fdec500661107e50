package app.fragments;

import android.app.Dialog;
import android.view.View;

import app.mapmanager.MapFiles;
import app.util.NetworkUtils;

/**
 * OK button: opens the app's store page to rate it, asks no more, then closes the dialog.
 */
public class SaveOkClickListener implements View.OnClickListener {
    public final ResultFragment fragment;
    public final Dialog dialog;
    public SaveOkClickListener(ResultFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MapFiles.openStorePage(fragment.getActivity(), fragment.getActivity().getPackageName());
        NetworkUtils.neverShowAgain(fragment.getActivity());
        dialog.dismiss();
    }
}
