/*
 * Wraps a Play Billing client in an abstract fragment so subclasses can show subscription prices
 * and start or restore a subscription purchase. onCreate builds the client and connects it. Once
 * setup succeeds, details for the weekly product are fetched into mSkuDetailsMap and the user's
 * existing purchases are queried. Results from the purchase-update listener and from the query
 * both end in grantEntitlementAfterPurchase or removeEntitlements. These write the premium flag
 * through BillingUtils and call the subclass's refresh(). Price and period lookups return empty
 * text until the details map is filled, and a service disconnect schedules delayed reconnect
 * attempts.
 */
package com.rallevik.builderformcpe.subscription;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.purchase.PendingPurchaseFragmentToast;
import app.purchase.PurchaseCancelledFragmentToast;
import app.purchase.PlayBillingFragmentLogger;
import app.purchase.SubscriptionNotFoundFragmentToast;
import app.purchase.SubscriptionRestoredFragmentToast;

import b.c.a.p0;
import b.d.a.a.AcknowledgePurchaseParams;
import b.d.a.a.AcknowledgePurchaseResponseListener;
import b.d.a.a.BillingClient;
import b.d.a.a.BillingClientImpl;
import b.d.a.a.BillingClientStateListener;
import b.d.a.a.BillingFlowParams;
import b.d.a.a.BillingResult;
import b.d.a.a.ProductDetails;
import b.d.a.a.PurchasesResponseListener;
import b.d.a.a.PurchasesUpdatedListener;
import b.d.a.a.QueryProductDetailsParams;
import b.d.a.a.h0;
import b.d.a.a.k0;
import b.d.a.a.s;
import b.d.a.a.w;
import b.j.a.b.f.h.u;

import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdkUtils;
import com.rallevik.builderformcpe.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

/**
 * The purpose of this class is to implement the in App billing sdk.
 * Extending this class in a fragment will allow the fragment to use
 * google's billing service.
 */
public abstract class PlayBillingHelperFragment extends Fragment {
    private static final String TAG = "PlayBillingHelper";
    /**
     * Created in onCreate and ended in onDestroy; it is null before onCreate, which is why the
     * public entry points check it before use.
     */
    private BillingClient billingClient;

    /**
     * Only this id is requested by querySkuDetails, so it is the only key the details map is
     * filled with, and grantEntitlementAfterPurchase grants premium only for it.
     */
    public static final String SKU_SUB_WEEKLY = "weekly_sub";
    public static final String SKU_SUB_ANNUAL = "annual_sub";
    /**
     * Preference key under which BillingUtils stores the premium flag that grant and remove write.
     */
    public static final String IS_PREMIUM = "IS_PREMIUM_USER";
    /**
     * Set with postValue so the billing callbacks can update it from any thread; it stays null
     * until the first setup or disconnect callback, and isBillingConnected reads null as false.
     */
    public MutableLiveData<Boolean> isBillingClientConnected = new MutableLiveData<>();
    /**
     * Keyed by product id and filled only by handleProductDetailsResponse; while empty,
     * getBillingPeriod and getProductPrice return "" and launchInAppPurchaseFlow does nothing.
     */
    private final Map<String, ProductDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Counts scheduled reconnects and is compared against MAX_BIND_RETRY_ATTEMPTS; it is only ever
     * incremented here.
     */
    private int bindRetryAttempts = 0;
    // premium state this screen was built with: refresh() only when a grant changes it
    private boolean wasPremium;
    /**
     * With a limit of 3 and a 1000 ms delay, at most three reconnects are scheduled, each one
     * second after its disconnect callback.
     */
    private static final int MAX_BIND_RETRY_ATTEMPTS = 3;
    private static final long BIND_RETRY_DELAY_MS = 1000;

    /**
     * Callback from the billing client when purchases have been updated
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;

    //getting product name
    private String getProductTitle(String SKU) {
        ProductDetails details = mSkuDetailsMap.get(SKU);
        // Throws NullPointerException when the SKU's details have not been loaded yet, rather than
        // returning a partial title.
        Objects.requireNonNull(details);
        return details.getTitle().replace("(YOUR APP NAME)", "");
    }


    /**
     * Callback from the billing client when pending purchases has been acknowledged
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = PlayBillingFragmentLogger.INSTANCE;

    /**
     * A PURCHASED purchase grants the entitlement before it is acknowledged, so the premium flag
     * is set even if acknowledgement later fails. A PENDING purchase only shows a toast, and any
     * other state is only logged. Acknowledgement results go to the shared logger listener.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            grantEntitlementAfterPurchase(purchase);

            // Acknowledge a purchase.
            if (!purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                // This throw happens after the grant has already been written, so a missing token
                // leaves premium set but the purchase unacknowledged.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Posted to the main looper so the toast runs on the UI thread, whatever thread the
            // purchase callback arrives on.
            new Handler(Looper.getMainLooper()).post(new PendingPurchaseFragmentToast(this));
            Log.d(TAG, "Pending purchase...");
        } else {
            Log.d(TAG, "Other Errors");
        }
    }

    /**
     * The isRestore flag is carried through to handleQueryPurchasesResult, where it only decides
     * which toasts appear. The work is done on the concrete client. Every early exit calls
     * handleQueryPurchasesResult directly with the error result and the b_2.d list, so callers
     * always see the same result path.
     */
    private void queryPurchasesAsync(boolean isRestore) {

        PurchasesResponseListener mListener =
                (billingResult, list) -> handleQueryPurchasesResult(isRestore, billingResult, list);

        BillingClient billingClient = this.billingClient;
        // The cast only succeeds because onCreate builds a BillingClientImpl; any other
        // BillingClient here would throw ClassCastException.
        BillingClientImpl clientImpl = (BillingClientImpl) billingClient;

        if (!clientImpl.isReady()) {
            clientImpl.f.a(p0.p(2, 9, s.j));
            handleQueryPurchasesResult(isRestore, s.j,
                    b.j.a.b.f.h.b_2.d);
            return;
        }

        String productType = "subs"; //for subscription
        if (TextUtils.isEmpty(productType)) {
            u.e("BillingClient", "Please provide a valid product type.");
            clientImpl.f.a(p0.p(50, 9, s.e));
            handleQueryPurchasesResult(isRestore, s.e,
                    b.j.a.b.f.h.b_2.d);
            return;
        }

        // using callable and handler
        k0 callable = new k0(clientImpl, productType, mListener);
        h0 timeout = new h0(clientImpl, mListener);
        Future<?> future =
                clientImpl.l(callable, 30000L, timeout, clientImpl.h());
        // When no Future comes back, the listener is bypassed and the result is reported directly
        // with clientImpl's current BillingResult.
        if (future == null) {
            BillingResult billingResult = clientImpl.j();
            clientImpl.f.a(p0.p(25, 9, billingResult));
            handleQueryPurchasesResult(isRestore, billingResult,
                    b.j.a.b.f.h.b_2.d);
        }
    }


    /**
     * Builds one SUBS product entry per id in skuList, which holds only the weekly id. The answer
     * arrives asynchronously in handleProductDetailsResponse. Adding an id to skuList is what
     * makes its details and price available.
     */
    private void querySkuDetails() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(SKU_SUB_WEEKLY);

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productType : skuList) {

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productType)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Details are requested only when this feature check answers OK. Otherwise the code only
        // logs, so the map stays empty and the prices stay "".
        if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "PRODUCT_DETAILS: Supported");
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this::handleProductDetailsResponse);

            Log.d(TAG, "querySkuDetails: ");  // method getting called

        } else {
            Log.d(TAG, "PRODUCT_DETAILS: NOT Supported");
        }
    }


    /**
     * Expects details taken from mSkuDetailsMap. It uses the first non-empty offer token in offer
     * order. For example, offers whose tokens are "" and "abc" give "abc". A null offer list, or
     * one whose tokens are all empty, leaves the token as "".
     */
    private void startPurchase(ProductDetails sku) {
        String offerToken;

        if (!billingClient.isReady()) {
            Toast.makeText(getActivity(), "Billing Client not ready", Toast.LENGTH_SHORT).show();
            return;
        }

        if (sku.getSubscriptionOfferDetails() != null) {
            offerToken = "";
            for (int i = 0; i < sku.getSubscriptionOfferDetails().size(); i++) {
                offerToken = sku.getSubscriptionOfferDetails().get(i).getOfferToken();
                if (!offerToken.isEmpty()) {
                    break;
                }
            }
        } else {
            offerToken = "";
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(sku)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // 0 is the billing OK code; any other code shows the number in a toast, and the outcome of
        // a launched flow arrives later in onPurchasesUpdated.
        if (responseCode != 0) {
            Toast.makeText(getActivity(), "Error Launching Billing flow: " + responseCode, Toast.LENGTH_LONG).show();
        }
        Log.d(TAG, "RESPONSE CODE: " + responseCode);
    }

    /**
     * Ignored entirely while billingClient is null. An OK result with a list hands each purchase
     * to handlePurchase, and USER_CANCELED shows a toast. Everything else shows a Snackbar on the
     * activity's content view, including OK with a null list, which shows "Error purchasing: 0".
     */
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingClient != null) {
            String logMessage;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                    Log.d(TAG, "Verify Purchases...");
                }
                logMessage = "onPurchaseUpdated" + billingResult.getResponseCode() + billingResult.getDebugMessage();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                new Handler(Looper.getMainLooper()).post(new PurchaseCancelledFragmentToast(this));
                logMessage = "Purchase cancelled....";
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Error purchasing: " + billingResult.getResponseCode(), Snackbar.LENGTH_SHORT).show();
                logMessage = "Error Purchase Updated: " + billingResult.getDebugMessage() + billingResult.getResponseCode();
            }
            Log.d(TAG, logMessage);
        }
    }

    /**
     * The BillingResult is never examined; only the list matters, and the list must be non-null
     * because isEmpty is called on it. A non-empty list grants each purchase that is both
     * PURCHASED and acknowledged. A non-empty list holding only pending or unacknowledged
     * purchases changes nothing. An empty list revokes premium.
     */
    public void handleQueryPurchasesResult(boolean isRestore, BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "queryPurchasesAsync" + list);

        if (!list.isEmpty()) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                    grantEntitlementAfterPurchase(purchase);
                    if (isRestore) {
                        // Shown once per qualifying purchase, so a restore that finds two
                        // acknowledged purchases shows the restored toast twice.
                        AppLovinSdkUtils.runOnUiThread(new SubscriptionRestoredFragmentToast(this));
                    }
                }
                boolean isAutoRenewing = purchase.isAutoRenewing();
            }
        } else {
            Log.d(TAG, "Empty queryPurchasesAsync: Removing entitlements");
            removeEntitlements();
            if (isRestore) {
                // Restore with no purchases tells the user, while the automatic query after
                // connecting (isRestore false) revokes silently.
                AppLovinSdkUtils.runOnUiThread(new SubscriptionNotFoundFragmentToast(this));
            }
        }
    }

    /**
     * On OK, each returned product overwrites any earlier entry with the same id. updatePrices is
     * then posted to the main looper so that subclasses touch their views on the UI thread; a
     * non-OK result leaves the map as it was.
     */
    public void handleProductDetailsResponse(
            @NonNull BillingResult billingResult,
            @NonNull List<ProductDetails> productDetailsList) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onProductDetailsResponse: " + productDetailsList.get(0));
            Log.d(TAG, "List SIZE " + productDetailsList.size());

            for (ProductDetails productDetails : productDetailsList) {
                Log.d(TAG, "SkuDetails: " + productDetails.getProductId() + " " + productDetails.getTitle() + " ");
                mSkuDetailsMap.put(productDetails.getProductId(), productDetails);
            }

            Log.d(TAG, "mSkuMap: " + mSkuDetailsMap.size());

            PlayBillingHelperFragment fragment = PlayBillingHelperFragment.this;
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                fragment.updatePrices();
            });
        } else {
            Log.d(TAG, "Error: " + billingResult.getDebugMessage());
        }
        Log.d(TAG, "queryProductDetailsAsync: " + billingResult.getDebugMessage());
    }

    /**
     * Reads only the weekly product's first offer. With two or more pricing phases it uses the
     * second one, for example a trial phase followed by a "P1W" recurring phase gives the week
     * string. It returns "" while the map is empty and throws NullPointerException if the map has
     * entries but no weekly details.
     */
    public String getBillingPeriod() {
        if (!mSkuDetailsMap.isEmpty()) {
            if (Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().size() >= 2) {
                return equivalentBillingPeriod(Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().get(1).getBillingPeriod());
            } else {
                return equivalentBillingPeriod(Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
            }
        }

        return "";
    }

    /**
     * Uses the same phase choice as getBillingPeriod, so the price and the period shown always
     * describe the same phase.
     */
    public String getProductPrice() {
        if (!mSkuDetailsMap.isEmpty()) {
            if (Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().size() >= 2) {
                return Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice();
            } else {
                return Objects.requireNonNull(Objects.requireNonNull(mSkuDetailsMap.get(SKU_SUB_WEEKLY)).getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            }
        }

        return "";
    }

    /**
     * Subclasses rebuild their premium-dependent UI here. It is called when a grant flips the flag
     * and on every removeEntitlements call, sometimes from a billing callback thread.
     */
    public abstract void refresh();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Captured before any query runs, so the first grant compares against the state the screen
        // was built with.
        wasPremium = BillingUtils.isPremiumUser(activity);
        w config = new w();
        PurchasesUpdatedListener listener = this.purchasesUpdatedListener;

        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        } else {
            // Connecting right after construction means details and purchases start loading as
            // soon as the fragment is created.
            this.billingClient = new BillingClientImpl(config, activity, listener, null);
            connectToGooglePlayBilling();
        }
    }

    /**
     * On an OK setup it marks the client connected, then starts the details query and the purchase
     * query; both are asynchronous and independent of each other. A failed setup is only logged
     * and is not retried; retries follow only from a disconnect.
     */
    private void connectToGooglePlayBilling() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected.postValue(true);

                    querySkuDetails();
                    queryPurchasesAsync(false);

                    Log.d(TAG, "Getting Product Details...");
                } else {
                    // Handle connection error.
                    Log.e(TAG, "Billing setup failed. Response code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                isBillingClientConnected.postValue(false);

                // Retry connecting to Google Play
                retryBindToGooglePlayBilling();
            }
        });
    }

    /**
     * Maps ISO 8601 durations to localized strings; a period not listed, such as "P2W", returns
     * "".
     */
    private String equivalentBillingPeriod(String SUBSCRIPTION_BILLING_PERIOD) {
        switch (SUBSCRIPTION_BILLING_PERIOD) {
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
        }

        return "";
    }


    /**
     * Only the first product id is checked, and the flag is written as true only when it equals
     * the weekly id, so any other product writes false. Toggling wasPremium means refresh runs
     * only on a change. For example, with wasPremium false a weekly purchase writes true and
     * refreshes once, and a repeat of the same purchase does not refresh again.
     */
    private void grantEntitlementAfterPurchase(Purchase purchase) {
        String product_id = purchase.getProducts().get(0);

        // Grant entitlement to the user and enable features according to the product ID
        BillingUtils.setBooleanPreferenceValue(getActivity(), IS_PREMIUM, product_id.equals(SKU_SUB_WEEKLY));

        Log.d(TAG, "grantEntitlementAfterPurchase: isSubscriber " + BillingUtils.isPremiumUser(getActivity()));
        if (wasPremium != BillingUtils.isPremiumUser(getActivity())) {
            wasPremium = !wasPremium;
            refresh();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the connection started in onCreate; onDestroy is where the client's lifetime ends.
        billingClient.endConnection();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Writes false and calls refresh even when the user was already non-premium, and it does not
     * update wasPremium.
     */
    public void removeEntitlements() {
        // Revoke the premium entitlement
        BillingUtils.setBooleanPreferenceValue(getActivity(), IS_PREMIUM, false);

        Log.d(TAG, "removeEntitlements");
        refresh();
    }

    /**
     * Allow updating the fragment with subscription prices from playstore.
     *
     * @param detailsMap - all sku details to work with
     */
    public void updateSubPrices(Map<String, ProductDetails> detailsMap) {
    }

    /**
     * Hands subclasses the live map itself; nothing is pushed when no details have arrived.
     */
    private void updatePrices() {
        if (!mSkuDetailsMap.isEmpty()) {
            updateSubPrices(mSkuDetailsMap);
            Log.d(TAG, "SKU_MAP " + mSkuDetailsMap.size() + " Prices updated!");
        }
        Log.d(TAG, "SKU_MAP Size " + mSkuDetailsMap.size());
    }

    public boolean isBillingConnected() {
        return Boolean.TRUE.equals(isBillingClientConnected.getValue());
    }


    /**
     * An unknown SKU, or one whose details are not loaded yet, is silently ignored. When the
     * client is null or not ready, only a reconnect is started and the purchase is not resumed
     * after it; the caller has to call again.
     */
    public void launchInAppPurchaseFlow(String SKU) {
        if (billingClient != null && billingClient.isReady()) { // if billing client is connected
            if (SKU != null && !SKU.isEmpty()) {
                ProductDetails productDetails = mSkuDetailsMap.get(SKU);
                if (productDetails != null) {
                    startPurchase(productDetails);
                }
            }
        } else {
            Log.d(TAG, "billingClient is null " + SKU);
            connectToGooglePlayBilling();
        }

        Log.d(TAG, "attempting to purchase " + SKU);
    }


    /**
     * When not ready, the reconnect's successful setup runs queryPurchasesAsync(false), so
     * entitlements are refreshed but no restore toast appears.
     */
    public void restorePurchase() {
        if (billingClient != null && billingClient.isReady()) {
            queryPurchasesAsync(true);
        } else {
            connectToGooglePlayBilling();
        }

        Log.d(TAG, "attempting to restore ");
    }

    /**
     * Each disconnect schedules one connect call 1000 ms later until bindRetryAttempts reaches 3;
     * later disconnects are only logged. The no-argument Handler binds to the current thread's
     * Looper, so that thread must have one.
     */
    private void retryBindToGooglePlayBilling() {
        if (bindRetryAttempts < MAX_BIND_RETRY_ATTEMPTS) {
            bindRetryAttempts++;
            Log.d(TAG, "Retrying bind to Google Play Billing. Attempt " + bindRetryAttempts);

            // Add a delay before retrying to avoid hitting the binding threshold immediately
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

}
