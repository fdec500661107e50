/*
 * Completes a dialog's dismissal once its exit animation finishes, by calling
 * AnimatedDialog.finishDismiss from a runnable posted to a Handler.
 */
package app.dialog;

import android.os.Handler;
import android.view.animation.Animation;

public class DismissOnAnimationEnd implements Animation.AnimationListener {

    private final AnimatedDialog dialog;

    public DismissOnAnimationEnd(AnimatedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting defers finishDismiss to a later message on the queue instead of running it
        // inside onAnimationEnd.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AnimatedDialog.finishDismiss(dialog);
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
