/*
 * Dialog click listener that, whichever button was pressed, asks AdsManager to load and show a
 * rewarded ad for the held activity, then dismisses the dialog.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.builder.AdsManager;

public class RewardedAdDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RewardedAdDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdsManager.loadAndShowRewarded(activity);
        dialog.dismiss();
    }
}
