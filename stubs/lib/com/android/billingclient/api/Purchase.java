/*
 * Stand-in for Play Billing's Purchase, with both member sets the app uses: the obfuscated one
 * (PlayBillingHelper: a() products, b() state, c() token, d() acknowledged, field c the JSON
 * record) and the named one (PlayBillingHelperFragment). A purchase is its JSON record; the
 * billing stand-in (b.d.a.a.BillingClientImpl) makes them.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public final JSONObject c;

    public Purchase(JSONObject json) {
        this.c = json;
    }

    public List<String> a() {
        List<String> products = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public int b() {
        return c.optInt("purchaseState");
    }

    public String c() {
        return c.optString("purchaseToken", null);
    }

    public boolean d() {
        return c.optBoolean("acknowledged");
    }

    public List<String> getProducts() {
        return a();
    }

    public int getPurchaseState() {
        return b();
    }

    public String getPurchaseToken() {
        return c();
    }

    public boolean isAcknowledged() {
        return d();
    }

    public boolean isAutoRenewing() {
        return c.optBoolean("autoRenewing");
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
