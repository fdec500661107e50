package app.util.options;

public class OptionValues {

    /**
     * Turns a view value back into the options.txt value, the inverse of
     * OptionsFileEditor.getOptionValue: 1 gives 0, 2 gives 1 (External), 3 gives 2 (Application).
     */
    public static int valueFor(int viewValue) {
        return viewValue - 1;
    }
}
