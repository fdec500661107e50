// Stands in for the rate-prompt library's "rate now" button (package rate.dialog.core, not
// served): opens the app's store page, asks no more, then reports to the callback if there is one.
package rate.dialog.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RateOkListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final RateCallback callback;

    public RateOkListener(RateDialogHelper dialogHelper, Context context, RateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        RatePrefs.edit(context).putBoolean(RatePrefs.IS_AGREE_SHOW_DIALOG, false).apply();
        if (callback != null) callback.onRateResult(which);
    }
}
