// Stands in for the rate-prompt library's "no, thanks" button (package rate.dialog.core, not
// served): asks no more, then reports to the callback if there is one.
package rate.dialog.core;

import android.content.Context;
import android.content.DialogInterface;

public class RateNoListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final RateCallback callback;

    public RateNoListener(Context context, RateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RatePrefs.edit(context).putBoolean(RatePrefs.IS_AGREE_SHOW_DIALOG, false).apply();
        if (callback != null) callback.onRateResult(which);
    }
}
