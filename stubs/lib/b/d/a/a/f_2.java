/*
 * Stand-in for Play Billing's BillingClientImpl under its obfuscated names (PlayBillingHelper):
 * the same client as BillingClientImpl (whose header lists the test hooks), answering in the
 * obfuscated types.
 */
package b.d.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class f_2 extends BillingClientImpl implements e_2 {

    public f_2(w pendingPurchasesParams, Context context, m listener, Object unused) {
        super(pendingPurchasesParams, context, listener::a, unused);
    }

    @Override
    public void g(g_2 listener) {
        startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                listener.onBillingSetupFinished(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onBillingServiceDisconnected();
            }
        });
    }

    @Override
    public boolean d() {
        return isReady();
    }

    @Override
    public void a(a params, b_2 listener) {
        acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(params.a).build(), listener);
    }

    @Override
    public i_2 c(String feature) {
        return isFeatureSupported(feature);
    }

    @Override
    public void f(n params, k listener) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (n.b_2 product : params.products) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.productId).setProductType(product.productType).build());
        }
        queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                (billingResult, productDetails) -> {
                    List<j_2> details = new ArrayList<>();
                    for (ProductDetails product : productDetails) {
                        details.add(new j_2(product));
                    }
                    listener.a(billingResult, details);
                });
    }

    @Override
    public i_2 e(Activity activity, h_2 params) {
        // Only the first product's id reaches launch, and the activity and offer token are
        // ignored, whereas Play Billing opens its purchase screen over the activity.
        return launch(params.productDetailsParams.get(0).productDetails.c);
    }

    @Override
    public void b() {
        endConnection();
    }
}
