/*
 * Stand-in for Play Billing's QueryProductDetailsParams under its obfuscated names, as
 * PlayBillingHelper builds it: n.b_2.a (fields a = product id, b = product type) builds an n.b_2
 * (a product), n.a collects them, new n(n.a) is the query.
 */
package b.d.a.a;

import java.util.ArrayList;
import java.util.List;

public final class n {
    final List<b_2> products;

    public n(a builder) {
        this.products = new ArrayList<>(builder.products);
    }

    public static final class a {
        List<b_2> products = new ArrayList<>();

        public a a(List<b_2> productList) {
            this.products = new ArrayList<>(productList);
            return this;
        }
    }

    public static final class b_2 {
        final String productId;
        final String productType;

        b_2(a builder) {
            this.productId = builder.a;
            this.productType = builder.b;
        }

        public static final class a {
            public String a;
            public String b;

            public b_2 a() {
                return new b_2(this);
            }
        }
    }
}
