/*
 * Stand-in for Play Billing's purchase-query task (obfuscated k0), which the client's l() runs:
 * it answers the listener with the account's purchases of the product type.
 */
package b.d.a.a;

import java.util.concurrent.Callable;

public final class k0 implements Callable<Object> {
    private final BillingClientImpl client;
    private final String productType;
    private final PurchasesResponseListener listener;

    public k0(f_2 client, String productType, l listener) {
        this((BillingClientImpl) client, productType, (PurchasesResponseListener) listener::a);
    }

    public k0(BillingClientImpl client, String productType, PurchasesResponseListener listener) {
        this.client = client;
        this.productType = productType;
        this.listener = listener;
    }

    @Override
    public Object call() {
        if (!client.ended) {
            listener.onQueryPurchasesResponse(BillingClientImpl.result(BillingClient.BillingResponseCode.OK, ""),
                    BillingClientImpl.purchases(productType));
        }
        return null;
    }
}
