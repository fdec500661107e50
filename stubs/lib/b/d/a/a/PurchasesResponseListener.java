/*
 * Stand-in for Play Billing's PurchasesResponseListener (the answer to PlayBillingHelperFragment's
 * purchase query).
 */
package b.d.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
