/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener. The app's loggers implement it
 * through the obfuscated b_2, whose one method a(i_2) this is.
 */
package b.d.a.a;

public interface AcknowledgePurchaseResponseListener {
    void a(i_2 billingResult);
}
