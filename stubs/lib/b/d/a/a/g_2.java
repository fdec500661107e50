/*
 * Stand-in for Play Billing's BillingClientStateListener under its obfuscated name
 * (PlayBillingHelper).
 */
package b.d.a.a;

public interface g_2 {
    void onBillingSetupFinished(i_2 billingResult);

    void onBillingServiceDisconnected();
}
