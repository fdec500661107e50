// Stands in for the rate-prompt library's dialog options (package rate.dialog.core, not served):
// it holds the callback the prompt's buttons report to.
package rate.dialog.core;

import java.lang.ref.Reference;

public class RateDialogHelper {
    public Reference<RateCallback> callbackRef;
}
