/*
 * Stand-in for Play Billing's PurchasesResponseListener under its obfuscated name (the answer to
 * PlayBillingHelper's purchase query).
 */
package b.d.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface l {
    void a(i_2 billingResult, List<Purchase> purchases);
}
