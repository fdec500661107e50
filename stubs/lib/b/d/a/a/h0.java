/*
 * Stand-in for Play Billing's purchase-query timeout (obfuscated h0): when the query has not run
 * in time, the listener gets SERVICE_TIMEOUT and no purchases.
 */
package b.d.a.a;

import java.util.ArrayList;

public final class h0 implements Runnable {
    private final BillingClientImpl client;
    private final PurchasesResponseListener listener;

    public h0(f_2 client, l listener) {
        this((BillingClientImpl) client, (PurchasesResponseListener) listener::a);
    }

    public h0(BillingClientImpl client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!client.ended) {
            listener.onQueryPurchasesResponse(BillingClientImpl.result(BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                    "The purchase query timed out."), new ArrayList<>());
        }
    }
}
