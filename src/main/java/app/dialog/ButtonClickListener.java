/*
 * Bridges a plain view click to an AnimatedDialog button's listener, so the button callback
 * receives the owning dialog rather than the clicked view.
 */
package app.dialog;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {

    private final AnimatedDialog dialog;
    private final AnimatedDialog.ButtonOptions buttonOptions;

    public ButtonClickListener(AnimatedDialog dialog, AnimatedDialog.ButtonOptions buttonOptions) {
        this.dialog = dialog;
        this.buttonOptions = buttonOptions;
    }

    @Override
    public void onClick(View v) {
        // The dialog goes in as the first argument and a fixed 0 as the second, whichever view was
        // clicked.
        buttonOptions.onClickListener.onClick(dialog, 0);
    }
}
