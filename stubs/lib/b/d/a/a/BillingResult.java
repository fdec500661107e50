/*
 * Stand-in for Play Billing's BillingResult under its own name (PlayBillingHelperFragment).
 * It extends the obfuscated i_2, so that s.j / s.e serve both helpers.
 */
package b.d.a.a;

public class BillingResult extends i_2 {

    public BillingResult(int responseCode, String debugMessage) {
        super(responseCode, debugMessage);
    }

    public int getResponseCode() {
        return a_4;
    }

    public String getDebugMessage() {
        return b_4;
    }
}
