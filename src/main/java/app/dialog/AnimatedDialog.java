/*
 * Builds the dialog's whole view tree in code: a dimmed full-window FrameLayout holding a white
 * vertical panel with the title, the message and one Button per ButtonOptions from params. onStart
 * disables the buttons and plays a 250 ms entry animation, while dismiss disables them again and
 * plays a 200 ms exit animation. The real dismiss only happens later, through finishDismiss.
 * params must be set before onCreate, because onCreate, onStart and dismiss all read it. Style 3
 * slides the panel in from the bottom and out again, and every other style fades it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title, a message and a button per entry of its Builder. The caller fills a
 * Builder, sets it as params and calls show(). The content animates in and out; a tap outside it
 * dismisses when dismissOnClick is set, and autoDismissDelay (ms, 0 = never) dismisses it by
 * itself once it is shown.
 */
public class AnimatedDialog extends Dialog {

    /**
     * Read in onCreate, onStart and dismiss, so it must be non-null by the time the dialog is
     * shown.
     */
    public Builder params;
    /**
     * This is the white panel, not the dimmed background, so the animations and setViewShown touch
     * only the panel. It stays null until onCreate, and dismiss checks for that.
     */
    public View dialogView;
    /**
     * Holds the last value passed to setViewShown.
     */
    public boolean viewShown;

    public AnimatedDialog(Context context, Builder params) {
        super(context);
        this.params = params;
    }

    public AnimatedDialog(Context context, int themeResId, Builder params) {
        super(context, themeResId);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is added, so this has to come before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // Converts 16 dp to pixels. At density 2.0 this gives 32 px around the panel, with 16 px
        // above the message and 32 px below it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);
        // Taps on the content itself don't reach the background.
        content.setClickable(true);

        TextView title = new TextView(context);
        title.setText(params.title);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.BLACK);
        content.addView(title);

        TextView message = new TextView(context);
        message.setText(params.message);
        message.setTextSize(16);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, padding / 2, 0, padding);
        content.addView(message);

        // Buttons are added below the message in list order; an empty list shows title and message
        // only.
        for (ButtonOptions options : params.buttons) {
            Button button = new Button(context);
            button.setText(options.text);
            // -1 keeps the button's own colours.
            if (options.textColor != -1) {
                button.setTextColor(options.textColor);
            }
            if (options.backgroundColor != -1) {
                button.setBackgroundColor(options.backgroundColor);
            }
            // Style 3 is the positive action.
            if (options.style == 3) {
                button.setTypeface(null, Typeface.BOLD);
            }
            // Each listener receives this dialog and the options of its own button.
            button.setOnClickListener(new ButtonClickListener(this, options));
            // Alignment 4 stretches the button over the whole width.
            content.addView(button, new LinearLayout.LayoutParams(options.alignment == 4
                    ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        FrameLayout background = new FrameLayout(context);
        // This is black at alpha 0x99 (153 of 255, about 60%), dimming whatever is behind the
        // dialog.
        background.setBackgroundColor(0x99000000);
        background.setOnClickListener(new DismissOnClickListener(this));
        // Style 3 sits at the bottom like a sheet, the others in the middle.
        background.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, params.style == 3 ? Gravity.BOTTOM : Gravity.CENTER));
        // Only the panel is kept, so the backdrop appears at once while the panel animates.
        dialogView = content;
        setContentView(background);
        // With a transparent window background, only the FrameLayout's dim shows around the panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen, so the dim covers everything and Gravity.BOTTOM reaches the
        // screen's bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The buttons stay disabled while the entry animation runs; the listener set below gets
        // its end.
        setViewShown(dialogView, false);
        // The Y offset goes from 1 to 0 of the panel's own height. At the bottom gravity this
        // starts the panel just below the screen and slides it up into place.
        Animation show = params.style == 3 ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0)
                : new AlphaAnimation(0f, 1f);
        show.setDuration(250);
        show.setAnimationListener(new DialogAnimationEndListener(this));
        dialogView.startAnimation(show);
    }

    /**
     * Animates the content out first; DismissOnAnimationEnd then finishes the dismiss.
     */
    @Override
    public void dismiss() {
        // Before onCreate, or when the dialog is not showing, there is no panel to animate.
        // Without this early return, dialogView would be dereferenced while null.
        if (dialogView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // Disables the buttons so a tap during the exit animation cannot fire a second action.
        setViewShown(dialogView, false);
        Animation hide = params.style == 3 ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1)
                : new AlphaAnimation(1f, 0f);
        hide.setDuration(200);
        hide.setAnimationListener(new DismissOnAnimationEnd(this));
        dialogView.startAnimation(hide);
    }

    /**
     * A static entry point, so a listener in another class can finish the dismiss without going
     * through the animated override again.
     */
    public static void finishDismiss(AnimatedDialog dialog) {
        dialog.dismissNow();
    }

    private void dismissNow() {
        // Calls Dialog's own dismiss and skips this class's override; calling dismiss() here would
        // just restart the exit animation.
        super.dismiss();
    }

    /**
     * The buttons take taps only while the content is fully shown.
     */
    public void setViewShown(View view, boolean shown) {
        viewShown = shown;
        // Only direct children are scanned. The buttons are direct children of the panel, so the
        // title and message are skipped by the instanceof check. The view must be a ViewGroup or
        // the cast throws.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                group.getChildAt(i).setEnabled(shown);
            }
        }
    }

    /**
     * The caller fills these public fields directly. A style of 3 gives the bottom sheet, and
     * dismissOnClick starts out true.
     */
    public static class Builder {
        public Context context;
        public int style;
        public String title;
        public String message;
        public List<ButtonOptions> buttons = new ArrayList<>();
        public int themeResId;
        public long autoDismissDelay;
        public boolean dismissOnClick = true;

        public Builder(Context context) {
            this.context = context;
        }
    }

    /**
     * A textColor or backgroundColor of -1 keeps the default colour, style 3 makes the text bold,
     * and alignment 4 stretches the button to full width.
     */
    public static class ButtonOptions {
        public String text;
        public int textColor;
        public int backgroundColor;
        public int style;
        public int alignment;
        public DialogInterface.OnClickListener onClickListener;

        public ButtonOptions(Context context, String text, int textColor, int backgroundColor, int style,
                             int alignment, DialogInterface.OnClickListener onClickListener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.alignment = alignment;
            this.onClickListener = onClickListener;
        }
    }
}
