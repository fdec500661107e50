/*
 * Runs when the dialog's show animation ends: it marks the dialog view as shown and, if
 * configured, schedules an automatic dismissal.
 */
package app.dialog;

import android.os.Handler;
import android.view.animation.Animation;

public class DialogAnimationEndListener implements Animation.AnimationListener {

    private final AnimatedDialog dialog;

    public DialogAnimationEndListener(AnimatedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.setViewShown(dialog.dialogView, true);

        // A delay of zero or less turns auto-dismiss off; 3000 posts a DismissRunnable that runs
        // 3000 ms later.
        if (dialog.params.autoDismissDelay > 0) {
            new Handler().postDelayed(new DismissRunnable(dialog), dialog.params.autoDismissDelay);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
