/*
 * Stand-in for Play Billing's PurchasesUpdatedListener under its obfuscated name
 * (PlayBillingHelper::onPurchasesUpdated).
 */
package b.d.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface m {
    void a(i_2 billingResult, List<Purchase> purchases);
}
