/*
 * Stand-in for Play Billing's ProductDetails of a subscription: id, title and its offers, each
 * with an offer token and pricing phases (formatted price, ISO 8601 billing period). The billing
 * stand-in keeps the products a test gave it in this form (see BillingClientImpl.giveProduct);
 * j_2 is the same under the obfuscated names.
 */
package b.d.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String title;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String title, String offerToken, List<PricingPhase> phases) {
        this.productId = productId;
        this.title = title;
        this.offers = Collections.singletonList(
                new SubscriptionOfferDetails(offerToken, new PricingPhases(phases)));
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = new ArrayList<>(phases);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final String billingPeriod;

        PricingPhase(String formattedPrice, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
