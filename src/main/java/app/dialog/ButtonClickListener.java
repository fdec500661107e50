package app.dialog;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {

    private final AnimatedDialog dialog;
    private final AnimatedDialog.ButtonOptions callback;

    public ButtonClickListener(AnimatedDialog dialog, AnimatedDialog.ButtonOptions callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // which is always 0, whatever button was clicked. onClickListener must be non-null or the
        // click throws.
        callback.onClickListener.onClick(dialog, 0);
    }
}
