/*
 * Stand-in for Play Billing's ProductDetails under its obfuscated names, as PlayBillingHelper and
 * ActivityShop read it: c = product id, e = title, h = offers; an offer (d_2) has a = offer token
 * and b = pricing phases (c_2, list a); a phase (b_2) has a = formatted price, b = ISO period.
 * Built from the named ProductDetails the billing stand-in holds.
 */
package b.d.a.a;

import java.util.ArrayList;
import java.util.List;

public final class j_2 {
    public String c;
    public String e;
    public List<d_2> h;

    j_2(ProductDetails details) {
        this.c = details.getProductId();
        this.e = details.getTitle();
        this.h = new ArrayList<>();
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            d_2 offerDetails = new d_2();
            offerDetails.a = offer.getOfferToken();
            offerDetails.b = new c_2();
            offerDetails.b.a = new ArrayList<>();
            for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                b_2 pricingPhase = new b_2();
                pricingPhase.a = phase.getFormattedPrice();
                pricingPhase.b = phase.getBillingPeriod();
                offerDetails.b.a.add(pricingPhase);
            }
            h.add(offerDetails);
        }
    }

    public static final class d_2 {
        public String a;
        public c_2 b;
    }

    public static final class c_2 {
        public List<b_2> a;
    }

    public static final class b_2 {
        public String a;
        public String b;
    }
}
