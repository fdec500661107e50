/*
 * Stand-in for Play Billing's AcknowledgePurchaseParams under its obfuscated name: field a is the
 * token of the purchase to acknowledge.
 */
package b.d.a.a;

public final class a {
    public String a;
}
