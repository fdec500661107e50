/*
 * Stand-in for Play Billing's ProductDetailsResponseListener
 * (PlayBillingHelperFragment::handleProductDetailsResponse).
 */
package b.d.a.a;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
