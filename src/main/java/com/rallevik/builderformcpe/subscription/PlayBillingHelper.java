/*
 * Connects an activity to Google Play Billing as soon as it is created, then caches subscription
 * product details and checks existing purchases once setup reports code 0. Purchase results,
 * whether from a new purchase flow or a purchase query, end in grantEntitlementAfterPurchase or
 * removeEntitlements. Those methods write the IS_PREMIUM preference through BillingUtils and call
 * the subclass's refresh(). Product details are kept in mSkuDetailsMap and handed to
 * updateSubPrices on the main thread. launchInAppPurchaseFlow and the price and period getters
 * read that map, so they have something to use only after the details callback has filled it.
 */
package com.rallevik.builderformcpe.subscription;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import app.purchase.PlayBillingLogger;
import app.purchase.PurchaseCancelledToast;
import app.purchase.PurchasePendingToast;
import app.purchase.SubscriptionNotFoundToast;
import app.purchase.SubscriptionRestoredToast;
import b.c.a.p0;
import b.d.a.a.a;
import b.d.a.a.b_2;
import b.d.a.a.e_2;
import b.d.a.a.f_2;
import b.d.a.a.g_2;
import b.d.a.a.h0;
import b.d.a.a.j_2;
import b.d.a.a.k0;
import b.d.a.a.l;
import b.d.a.a.m;
import b.d.a.a.n;
import b.d.a.a.s;
import b.d.a.a.t;
import b.d.a.a.w;
import b.j.a.b.f.h.h_2;
import b.j.a.b.f.h.p4;
import b.j.a.b.f.h.u;

import com.android.billingclient.api.Purchase;
import com.rallevik.builderformcpe.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses must implement refresh(). The billing client is created in onCreate and released in
 * onDestroy, so it lives exactly as long as the activity.
 */
public abstract class PlayBillingHelper extends AppCompatActivity {
    private static final String TAG = "PlayBillingHelper";
    private e_2 billingClient;
    /**
     * Set only with postValue from the setup callbacks, so getValue stays null until the first
     * callback and may lag behind a post; isBillingConnected reads null as false.
     */
    public MutableLiveData<Boolean> isBillingClientConnected;
    /**
     * Preference key that grantEntitlementAfterPurchase and removeEntitlements write true or
     * false.
     */
    public static final String IS_PREMIUM = "IS_PREMIUM_USER";

    // Key: Sku String, Value: ProductDetails Obj
    private final Map<String, j_2> mSkuDetailsMap = new HashMap<>();

    /**
     * Counts delayed reconnects scheduled after disconnects; once it reaches
     * MAX_BIND_RETRY_ATTEMPTS, retryBindToGooglePlayBilling schedules no more.
     */
    private int bindRetryAttempts = 0;
    // premium state this screen was built with: refresh() only when a grant changes it
    private boolean wasPremium;

    // Retry Config
    private static final int MAX_BIND_RETRY_ATTEMPTS = 3;
    /**
     * The same delay is used for every retry, so three retries mean three separate one-second
     * waits.
     */
    private static final long BIND_RETRY_DELAY_MS = 1000; // Initial delay 1 second

    /**
     * This is the only id querySkuDetails requests and the only key the price and period getters
     * look up.
     */
    public static final String SKU_SUB_WEEKLY = "weekly_sub";
    public static final String SKU_SUB_ANNUAL = "annual_sub";

    public abstract void refresh();

    /**
     * Hook run on the main thread with the whole details map once at least one entry is cached;
     * the default does nothing.
     */
    public void updateSubPrices(Map<String, j_2> productDetails) {
    }

    // Initializing listeners
    private final b_2 acknowledgePurchaseResponseListener = PlayBillingLogger.INSTANCE;
    /**
     * Bound to this during field initialisation, before onCreate passes it to the client
     * constructor.
     */
    private final m purchasesUpdatedListener = this::onPurchasesUpdated;

    public PlayBillingHelper() {
        isBillingClientConnected = new MutableLiveData<>();
    }

    /**
     * Throws NullPointerException when skuId has no cached details; otherwise removes the literal
     * "(YOUR APP NAME)" from field e of those details.
     */
    private String getProductTitle(String skuId) {
        return Objects.requireNonNull(mSkuDetailsMap.get(skuId))
                .e.replace("(YOUR APP NAME)", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot taken before any billing callback, so the first grant is compared against the
        // state the screen was built with.
        wasPremium = BillingUtils.isPremiumUser(this);
        w pendingPurchasesParams = new w();
        m listener = purchasesUpdatedListener;
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The client gets this activity and the purchases listener; connecting right after means
        // onCreate starts the setup every time.
        billingClient = new f_2(pendingPurchasesParams, this, listener, null);
        connectToGooglePlayBilling();

    }

    private void connectToGooglePlayBilling() {
        billingClient.g(new g_2() {
            @Override
            public void onBillingSetupFinished(@NonNull b.d.a.a.i_2 billingResult) {
                // On code 0, the details query and the purchase query go out together, and their
                // callbacks can arrive in either order.
                if (billingResult.a_4 == 0) {
                    isBillingClientConnected.postValue(true);
                    querySkuDetails();
                    queryPurchasesAsync(false);
                    Log.d(TAG, "Getting Product Details...");
                } else {
                    Log.e(TAG, "Billing setup failed. Response code: " + billingResult.a_4);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected.postValue(false);
                // Each disconnect schedules at most one delayed reconnect, within the retry limit.
                retryBindToGooglePlayBilling();

            }
        });
    }

    /* -------------- Processing Purchases ---------------------- */
    public void onPurchasesUpdated(b.d.a.a.i_2 billingResult, List<Purchase> purchases) {
        // Returns early if a callback arrives while no client has been created.
        if (billingClient == null) {
            return;
        }
        // 0 = OK, 1 = user cancelled
        if (billingResult.a_4 == 0 && purchases != null) {
            // Each purchase is handled in list order, so several grants in one update can each
            // call refresh().
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                Log.d(TAG, "Verify Purchases...");
            }
            Log.d(TAG, "onPurchaseUpdated" + billingResult.a_4 + billingResult.b_4);

        } else if (billingResult.a_4 == 1) {
            // Posted through the main looper so the toast runs on the main thread, whatever thread
            // delivers this callback.
            new Handler(Looper.getMainLooper()).post(new PurchaseCancelledToast(this));
            Log.d(TAG, "Purchase cancelled....");
        } else {
            // -1 is Snackbar.LENGTH_SHORT; any code other than 0 or 1 ends up here, including 0
            // with a null list.
            Snackbar.make(findViewById(android.R.id.content),
                    "Error purchasing: " + billingResult.a_4,
                    -1).show();
            Log.d(TAG, "Error Purchase Updated: " + billingResult.b_4 + billingResult.a_4);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // purchase state: 1 = purchased, 2 = pending
        if (purchase.b() == 1) {
            // The grant happens before acknowledgement, so the premium flag is written even if
            // acknowledgement later fails.
            grantEntitlementAfterPurchase(purchase);
            // acknowledge purchase, if not already acknowledged
            if (!purchase.d()) {
                String purchaseToken = purchase.c();
                // A state-1 purchase without a token stops here with an exception, and no
                // acknowledgement is sent.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                a acknowledgePurchaseParams = new a();
                acknowledgePurchaseParams.a = purchaseToken;
                // The outcome goes only to PlayBillingLogger.INSTANCE; nothing here retries a
                // failed acknowledgement.
                billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.b() == 2) {
            new Handler(Looper.getMainLooper()).post(new PurchasePendingToast(this));
            Log.d(TAG, "Pending purchase...");
        } else {
            Log.d(TAG, "Other Errors");
        }
    }

    /**
     * When connected, the query runs with checkRestoration true, so a restored or not-found toast
     * appears. Otherwise the method only reconnects, and the setup callback queries with false, so
     * that path shows no restore toast.
     */
    public void restorePurchase() {
        if (billingClient != null && billingClient.d()) {
            queryPurchasesAsync(true);
        } else {
            connectToGooglePlayBilling();
        }
        Log.d(TAG, "attempting to restore " );
    }
    public void removeEntitlements() {
        // refresh() is called every time, even if the flag was already false, and wasPremium is
        // left unchanged.
        BillingUtils.setBooleanPreferenceValue(this, IS_PREMIUM, false);
        Log.d(TAG, "removeEntitlements");
        refresh();


    }
    private void grantEntitlementAfterPurchase(Purchase purchase) {
        // The flag becomes true only when the first element of purchase.a() equals SKU_SUB_WEEKLY;
        // any other first element writes false.
        BillingUtils.setBooleanPreferenceValue(this, IS_PREMIUM,
                purchase.a().get(0).equals(SKU_SUB_WEEKLY));
          Log.d(TAG, "grantEntitlementAfterPurchase: isSubscriber " + BillingUtils.isPremiumUser(this));

        // reload the premium status
        if (wasPremium != BillingUtils.isPremiumUser(this)) {
            wasPremium = !wasPremium;
            refresh();
        }
    }
    /**
     * Every path ends in handleQueryPurchasesResult: through the async listener, or directly with
     * an error result and the preset list b_2.d.
     */
    private void queryPurchasesAsync(boolean checkRestoration) {
        l queryPurchasesListener = (billingResult, purchases) ->
                handleQueryPurchasesResult(checkRestoration, billingResult, purchases);
        f_2 billingClientImpl = (f_2) billingClient;
        t billingLogger;
        int errorCode;
        b.d.a.a.i_2 errorResult;
        // If d() returns false, code 2 and result s.j are logged and passed on through the shared
        // tail below.
        if (!billingClientImpl.d()) {
            billingLogger = billingClientImpl.f;
            errorCode = 2;
            errorResult = s.j;
        } else {
            if (!TextUtils.isEmpty("subs")) {
                // A null return from l(...) means the result of j() is logged with code 25 and
                // passed on directly.
                if (billingClientImpl.l(new k0(billingClientImpl, "subs", queryPurchasesListener), 30000L,
                        new h0(billingClientImpl, queryPurchasesListener), billingClientImpl.h()) == null) {
                    b.d.a.a.i_2 failedResult = billingClientImpl.j();
                    billingClientImpl.f.a(p0.p(25, 9, failedResult));
                    h_2 emptyListMarker = p4.c;
                    handleQueryPurchasesResult(checkRestoration, failedResult, b.j.a.b.f.h.b_2.d);
                }
                // Returning here keeps the shared tail for the two error branches only.
                return;
            }
            u.e("BillingClient", "Please provide a valid product type.");
            billingLogger = billingClientImpl.f;
            errorCode = 50;
            errorResult = s.e;
        }
        // Shared tail for both error branches: logs the code with the result, then hands the same
        // result on.
        billingLogger.a(p0.p(errorCode, 9, errorResult));
        h_2 emptyListMarker = p4.c;
        handleQueryPurchasesResult(checkRestoration, errorResult, b.j.a.b.f.h.b_2.d);
    }
    /**
     * A non-empty list grants only for purchases that have state 1 and d() true. For example, a
     * list holding just one pending purchase neither grants nor removes entitlements. Only an
     * empty list revokes.
     */
    public void handleQueryPurchasesResult(boolean checkRestoration, b.d.a.a.i_2 billingResult, List list) {
        Log.d(TAG, "queryPurchasesAsync" + list);
        if (!list.isEmpty()) {
            for (Purchase purchase : (List<Purchase>) list) {
                // checking if subscription is active or not
                if (purchase.b() == 1 && purchase.d()) {
                      grantEntitlementAfterPurchase(purchase);
                    if (checkRestoration) {
                        // Shown once for each qualifying purchase, and only on the restore path.
                        runOnUiThread(new SubscriptionRestoredToast(PlayBillingHelper.this));
                    }

                }

                if (!purchase.c.optBoolean(
                        "autoRenewing")) {
                    // Do not launch billing flow to resubscribe, since user has turned off auto-renewing
                    // or has canceled the subscription
                }
            }
        } else {
            // removing entitlements to stop access to premium features
            // CAN REMOVE ENTITLEMENTS ONLY IF PURCHASE LIST IS EMPTY
            Log.d(TAG, "Empty queryPurchasesAsync: Removing entitlements");
             // Revokes the premium flag and refreshes the screen. On the restore path, the
             // not-found toast follows.
             removeEntitlements();

            if (checkRestoration) {
                runOnUiThread(new SubscriptionNotFoundToast(PlayBillingHelper.this));
            }
        }

    }
    /* -------------- Processing Product Details ---------------------- */
    private void querySkuDetails() {
       ArrayList<String> skuList = new ArrayList<>();
       skuList.add(SKU_SUB_WEEKLY);
       ArrayList<n.b_2> ProductLst = new ArrayList<>();
        // Each id becomes a "subs" product entry; with one id, the request holds one product.
        for (String skuId : skuList) {
            n.b_2.a productBuilder = new n.b_2.a();
            productBuilder.a = skuId;
            productBuilder.b = "subs";
            ProductLst.add(productBuilder.a());
        }

       n.a paramsBuilder = new n.a();
       paramsBuilder.a(ProductLst);
       n params = new n(paramsBuilder);
       // Only a result code of 0 from c(...) sends the details request; otherwise no details
       // arrive and mSkuDetailsMap stays empty.
       b.d.a.a.i_2 billingResult = billingClient.c("fff");
       if (billingResult.a_4 == 0)
       {
           Log.d(TAG, "PRODUCT_DETAILS: Supported" );
           // Results arrive in onProductDetailsResponse, which fills mSkuDetailsMap.
           billingClient.f(params, this::onProductDetailsResponse);
           Log.d(TAG, "querySkuDetails: " );
       }
       else {
           Log.d(TAG, "PRODUCT_DETAILS: NOT Supported" );
       }
    }
    public void onProductDetailsResponse(b.d.a.a.i_2 billingResult, List<j_2> skuDetailsList) {
       if (billingResult.a_4 == 0) {
           Log.d(TAG, "onProductDetailsResponse: " + skuDetailsList.get(0));
           Log.d(TAG, "List SIZE " + skuDetailsList.size());
           for (j_2 skuDetails : skuDetailsList) {
               Log.d(TAG, "SkuDetails: " +
                       skuDetails.c + " " + skuDetails.e + " ");
               // Keyed by field c of each details object; a later entry with the same key replaces
               // the earlier one.
               mSkuDetailsMap.put(skuDetails.c, skuDetails);
           }
           Log.d(TAG, "mSkuMap: " + mSkuDetailsMap.size());
           // Posted to the main looper so the subclass's updateSubPrices can touch views.
           new Handler(Looper.getMainLooper()).post(()-> updatePrices());
       } else {
           Log.d(TAG, "Error: " + billingResult.b_4);
       }
       Log.d(TAG, "queryProductDetailsAsync: " + billingResult.b_4);
   }
    @Override
    public void onResume() {
        super.onResume();
    }

    /*----------------- Launching Billing Flow ---------------------------*/
    private void startPurchase(j_2 productDetails) {
        // Checked again here because the map can hold details from an earlier connection.
        if (!billingClient.d()) {
            Toast.makeText(this, "Billing Client not ready", Toast.LENGTH_SHORT).show();
            return;
        }

        // Find the first non-empty offer token
        String offerToken = "";
        // Takes the token of the first entry in h whose field a is non-empty. If h is null or
        // every token is empty, offerToken stays empty and goes to the builder checks as it is.
        if (productDetails.h != null) {
            for (int i = 0; i < productDetails.h.size(); i++) {
                offerToken = ((j_2.d_2) productDetails.h.get(i)).a;
                if (!offerToken.isEmpty()) {
                    break;
                }
            }
        }
        b.d.a.a.h_2.b_2.a skuDetailsParamsBuilder = new b.d.a.a.h_2.b_2.a();
        skuDetailsParamsBuilder.a(productDetails);
        skuDetailsParamsBuilder.b = offerToken;
        b.j.a.b.c.r.a.p0(skuDetailsParamsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        b.j.a.b.c.r.a.p0(skuDetailsParamsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
        b.d.a.a.h_2.b_2 skuDetailsParams = new b.d.a.a.h_2.b_2(skuDetailsParamsBuilder);

        // Build the billing flow params
        b.d.a.a.h_2.a billingFlowParamsBuilder = new b.d.a.a.h_2.a();
        // Each flow carries exactly one product.
        billingFlowParamsBuilder.a = new ArrayList<>(Collections.singletonList(skuDetailsParams));
        b.d.a.a.h_2 billingFlowParams = billingFlowParamsBuilder.a();

        // Launch the billing flow
        b.d.a.a.i_2 billingResult = billingClient.e(this, billingFlowParams);
        // A nonzero code is shown to the user in a long toast; code 0 produces only the log line.
        if (billingResult.a_4 != 0) {
            Toast.makeText(this, "Error Launching Billing flow: " + billingResult.a_4, Toast.LENGTH_LONG).show();
        }

        Log.d(TAG, "RESPONSE CODE: " + billingResult.a_4);
    }
    public boolean isBillingConnected() {
        // null and false both give false.
        return Boolean.TRUE.equals((isBillingClientConnected.getValue()));
    }
    public void launchInAppPurchaseFlow(String productId) {
        // When not ready, this only reconnects; the user has to call again once setup has
        // finished.
        if (billingClient == null || !billingClient.d()) {
            Log.d(TAG, "billingClient is null " + productId);
            connectToGooglePlayBilling();
        } else {
            // A null, empty or uncached id starts no flow; only the log line below records the
            // call.
            if (productId != null && !productId.isEmpty()) {
                j_2 productDetails = mSkuDetailsMap.get(productId);
                if (productDetails != null) {
                    startPurchase(productDetails);
                }
            }
        }
        Log.d(TAG, "attempting to purchase " + productId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingClient.b();
        Log.d(TAG, "onDestroy");
    }

    /* ----------- Helper Methods ------------------------*/
    private String equivalentBillingPeriod(String billingPeriod) {
        // Maps ISO 8601 period strings to string resources; any other period, such as P2W, gives
        // an empty string.
        switch (billingPeriod) {
            case "P1W":
                return getResources().getString(R.string.week);
            case "P1M":
                return getResources().getString(R.string.one_month);
            case "P3M":
                return getResources().getString(R.string.three_month);
            case "P6M":
                return getResources().getString(R.string.six_month);
            case "P1Y":
                return getResources().getString(R.string.year);
            default:
                return "";
        }
    }
    public String getBillingPeriod() {
        // Reads the first entry of h for the weekly product. If its b.a list has two or more
        // entries, the second (index 1) is used, otherwise the first. For example, a two-entry
        // list uses index 1. Throws NullPointerException if the map is non-empty but has no weekly
        // entry.
        if (!mSkuDetailsMap.isEmpty()) {
            // for base plans
            if (((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                    .get(0)).b.a.size() >= 2) {
                return equivalentBillingPeriod(((j_2.b_2) ((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                        .get(0)).b.a.get(1)).b);
            } else {
                return equivalentBillingPeriod(((j_2.b_2) ((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                        .get(0)).b.a.get(0)).b);
            }
        }
        return "";
    }
    public String getProductPrice() {
        // Uses the same entry choice as getBillingPeriod, but returns field a instead of the
        // period.
        if (!mSkuDetailsMap.isEmpty()) {
            if (((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                    .get(0)).b.a.size() >= 2) {
                return ((j_2.b_2) ((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                        .get(0)).b.a.get(1)).a;
            } else {
                return ((j_2.b_2) ((j_2.d_2) Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(PlayBillingHelper.SKU_SUB_WEEKLY)).h)
                        .get(0)).b.a.get(0)).a;
            }
        }
        return "";
    }




    private void retryBindToGooglePlayBilling() {
        // Once three attempts have been scheduled, later disconnects only log an error.
        if (bindRetryAttempts < MAX_BIND_RETRY_ATTEMPTS) {
            bindRetryAttempts++;
            Log.d(TAG, "Retrying bind to Google Play Billing. Attempt " + bindRetryAttempts);
            // Handler() uses the looper of the calling thread, and the retry goes through the same
            // setup callbacks as the first connection.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectToGooglePlayBilling();
                }
            }, BIND_RETRY_DELAY_MS);
        } else {
            Log.e(TAG, "Failed to bind to Google Play Billing after max retry attempts");
        }
    }

    private void updatePrices() {
        // With an empty map, updateSubPrices is not called, so the subclass keeps whatever prices
        // it already shows.
        if (!mSkuDetailsMap.isEmpty()) {
            updateSubPrices(mSkuDetailsMap);
            Log.d(TAG, "SKU_MAP " + mSkuDetailsMap.size() + " Prices updated!");
        }
        Log.d(TAG, "SKU_MAP Size " + mSkuDetailsMap.size());
    }
}
