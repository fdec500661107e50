/*
 * Click listener that dismisses the dialog only when its params enable dismissOnClick; otherwise
 * the click does nothing.
 */
package app.dialog;

import android.view.View;

public class DismissOnClickListener implements View.OnClickListener {

    private final AnimatedDialog dialog;

    public DismissOnClickListener(AnimatedDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (dialog.params.dismissOnClick) {
            dialog.dismiss();
        }
    }
}
