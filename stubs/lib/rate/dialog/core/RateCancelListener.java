// Stands in for the rate-prompt library's "later" button (package rate.dialog.core, not
// served): restarts the remind interval from now, then reports to the callback if there is one.
package rate.dialog.core;

import android.content.Context;
import android.content.DialogInterface;

public class RateCancelListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final RateCallback callback;

    public RateCancelListener(Context context, RateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RatePrefs.edit(context).putLong(RatePrefs.REMIND_INTERVAL, System.currentTimeMillis()).apply();
        if (callback != null) callback.onRateResult(which);
    }
}
