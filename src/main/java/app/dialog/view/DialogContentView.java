package app.dialog.view;

/**
 * The content of an AnimatedDialog; Callback is how it reports back to its dialog.
 */
public class DialogContentView {

    public interface Callback {
    }
}
