/*
 * Stand-in for Play Billing's table of fixed results (obfuscated s): j = the service is
 * disconnected, e = developer error (no valid product type).
 */
package b.d.a.a;

public final class s {
    public static final BillingResult j = new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            "The billing service is not connected.");
    public static final BillingResult e = new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "Invalid product type.");

    private s() {
    }
}
