/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (PlayBillingHelperFragment::onPurchasesUpdated).
 */
package b.d.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
