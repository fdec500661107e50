/*
 * Stand-in for Play Billing's BillingFlowParams under its obfuscated names, as PlayBillingHelper
 * builds it: h_2.b_2.a (a(j_2) sets the product details, field b the offer token) builds an
 * h_2.b_2; h_2.a (field a, the list of them) builds the h_2.
 */
package b.d.a.a;

import java.util.ArrayList;

public final class h_2 {
    final ArrayList<b_2> productDetailsParams;

    h_2(a builder) {
        this.productDetailsParams = new ArrayList<>(builder.a);
    }

    public static final class a {
        public ArrayList<b_2> a;

        public h_2 a() {
            return new h_2(this);
        }
    }

    public static final class b_2 {
        final j_2 productDetails;
        final String offerToken;

        public b_2(a builder) {
            this.productDetails = builder.a;
            this.offerToken = builder.b;
        }

        public static final class a {
            public j_2 a;
            public String b;

            public a a(j_2 productDetails) {
                this.a = productDetails;
                return this;
            }
        }
    }
}
