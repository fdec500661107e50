/*
 * Stand-in for Google Play Billing's client. BillingClientImpl is the client under the names
 * PlayBillingHelperFragment uses; its subclass f_2 is the same client under the obfuscated names
 * PlayBillingHelper uses. There is no Play Store here: the account the clients talk to is kept in
 * this process and starts empty, so the app is unpaid. A connection succeeds, no product and no
 * purchase is known, isFeatureSupported is not OK while no product is held, and a purchase flow
 * ends with USER_CANCELED and no purchase.
 *
 * Test hooks (static; only a test's own call may stock the account):
 *   BillingClientImpl.giveProduct(productId, price, period, ...)
 *       the store offers the subscription productId, one offer whose pricing phases are the
 *       (formatted price, ISO 8601 period) pairs given: ("weekly_sub", "$1.99", "P1W"), or with
 *       a free trial first ("weekly_sub", "Free", "P3D", "$1.99", "P1W"). Clients ask for
 *       product details when they connect, so give products before the screen starts.
 *   BillingClientImpl.givePurchase(productId, acknowledged)
 *       the account owns a purchased, auto-renewing subscription of productId: purchase queries
 *       (connect, restore) list it, and a purchase flow for productId ends with it.
 *       acknowledged = true: bought before and acknowledged (a restore grants it);
 *       false: just bought, the app grants it from the purchase flow and acknowledges it.
 *   BillingClientImpl.reset()
 *       empties the account again. The account lives as long as the process, so tests that
 *       stock it call reset() after (e.g. in @After).
 * Connection, query and flow answers arrive on the main looper, as from the Play service; a
 * client ended with endConnection() gets no more answers.
 */
package b.d.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class BillingClientImpl extends BillingClient {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<JSONObject> purchases = new ArrayList<>();

    public final t f = new t();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;
    boolean ended;

    public BillingClientImpl(w pendingPurchasesParams, Context context, PurchasesUpdatedListener listener, Object unused) {
        this.purchasesUpdatedListener = listener;
    }

    public static synchronized void giveProduct(String productId, String... pricesAndPeriods) {
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        for (int i = 0; i + 1 < pricesAndPeriods.length; i += 2) {
            phases.add(new ProductDetails.PricingPhase(pricesAndPeriods[i], pricesAndPeriods[i + 1]));
        }
        products.put(productId, new ProductDetails(productId, productId, "offer-" + productId, phases));
    }

    public static synchronized void givePurchase(String productId, boolean acknowledged) {
        try {
            purchases.add(new JSONObject()
                    .put("productIds", new JSONArray().put(productId))
                    .put("productType", ProductType.SUBS)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", "token-" + UUID.randomUUID())
                    .put("acknowledged", acknowledged)
                    .put("autoRenewing", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
    }

    @Override
    public boolean isReady() {
        return connected && !ended;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        answer(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        ended = true;
        connected = false;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = s.j;
        if (isReady()) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
            synchronized (BillingClientImpl.class) {
                for (JSONObject purchase : purchases) {
                    if (purchase.optString("purchaseToken").equals(params.purchaseToken)) {
                        put(purchase, "acknowledged", true);
                        result = result(BillingResponseCode.OK, "");
                    }
                }
            }
        }
        BillingResult answer = result;
        answer(() -> listener.a(answer));
    }

    /** The one feature the app asks about is product details ("fff"). */
    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return s.j;
        }
        synchronized (BillingClientImpl.class) {
            return products.isEmpty()
                    ? result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No product is offered.")
                    : result(BillingResponseCode.OK, "");
        }
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClientImpl.class) {
            for (QueryProductDetailsParams.Product product : params.products) {
                if (products.containsKey(product.productId)) {
                    found.add(products.get(product.productId));
                }
            }
        }
        BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : s.j;
        answer(() -> listener.onProductDetailsResponse(result, found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return launch(params.productDetailsParams.get(0).productDetails.getProductId());
    }

    /** The flow ends with the account's purchase of the product, or cancelled when it has none. */
    BillingResult launch(String productId) {
        if (!isReady()) {
            return s.j;
        }
        answer(() -> {
            List<Purchase> bought = new ArrayList<>();
            for (Purchase purchase : purchases(ProductType.SUBS)) {
                if (purchase.getProducts().contains(productId)) {
                    bought.add(purchase);
                }
            }
            if (bought.isEmpty()) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase."), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Runs the purchase query on the handler's thread, with the timeout posted beside it. */
    public Future<?> l(k0 query, long timeoutMillis, h0 onTimeout, Handler handler) {
        if (ended) {
            return null;
        }
        FutureTask<Object> task = new FutureTask<>(() -> {
            handler.removeCallbacks(onTimeout);
            return query.call();
        });
        handler.postDelayed(onTimeout, timeoutMillis);
        handler.post(task);
        return task;
    }

    public Handler h() {
        return main;
    }

    /** The result when l() could not start the query. */
    public BillingResult j() {
        return isReady() ? result(BillingResponseCode.ERROR, "The purchase query could not be started.") : s.j;
    }

    /** Copies of the account's purchases of this product type. */
    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (purchase.optString("productType").equals(productType)) {
                try {
                    list.add(new Purchase(new JSONObject(purchase.toString())));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static void put(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(Runnable callback) {
        main.post(() -> {
            if (!ended) {
                callback.run();
            }
        });
    }
}
