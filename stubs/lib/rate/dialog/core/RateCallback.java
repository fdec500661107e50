// Stands in for the rate-prompt library's callback (package rate.dialog.core, not served):
// told which button of the prompt was pressed.
package rate.dialog.core;

public interface RateCallback {
    void onRateResult(int which);
}
