/*
 * Runnable that dismisses the given dialog when run, posted with a delay for auto-dismissal.
 */
package app.dialog;

public class DismissRunnable implements Runnable {

    private final AnimatedDialog dialog;

    public DismissRunnable(AnimatedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
