/*
 * Stand-in for Play Billing's ProductDetailsResponseListener under its obfuscated name
 * (PlayBillingHelper::onProductDetailsResponse).
 */
package b.d.a.a;

import java.util.List;

public interface k {
    void a(i_2 billingResult, List<j_2> productDetails);
}
