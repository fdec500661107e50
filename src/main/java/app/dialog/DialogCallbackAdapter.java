/*
 * Adapts an AnimatedDialog to DialogContentView.Callback, holding only the dialog reference.
 */
package app.dialog;

import app.dialog.view.DialogContentView;

public class DialogCallbackAdapter implements DialogContentView.Callback {

    private final AnimatedDialog dialog;

    public DialogCallbackAdapter(AnimatedDialog dialog) {
        this.dialog = dialog;
    }

}
