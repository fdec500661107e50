/*
 * Stand-in for Play Billing's internal event logger (obfuscated t, the client's field f): it
 * writes the events b.c.a.p0.p describes to the log.
 */
package b.d.a.a;

import android.util.Log;

public final class t {
    public void a(String event) {
        Log.w("BillingClient", event);
    }
}
