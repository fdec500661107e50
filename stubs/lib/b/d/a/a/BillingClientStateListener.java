/*
 * Stand-in for Play Billing's BillingClientStateListener (PlayBillingHelperFragment).
 */
package b.d.a.a;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
