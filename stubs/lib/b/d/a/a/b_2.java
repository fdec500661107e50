/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener under its obfuscated name
 * (PlayBillingLogger, PlayBillingFragmentLogger implement it).
 */
package b.d.a.a;

public interface b_2 extends AcknowledgePurchaseResponseListener {
}
