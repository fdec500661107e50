/*
 * Stand-in for Play Billing's BillingResult under its obfuscated name (PlayBillingHelper reads
 * a_4, the response code, and b_4, the debug message). Every result the billing stand-in hands
 * out is a BillingResult, the named subtype.
 */
package b.d.a.a;

public class i_2 {
    public final int a_4;
    public final String b_4;

    public i_2(int responseCode, String debugMessage) {
        this.a_4 = responseCode;
        this.b_4 = debugMessage;
    }
}
