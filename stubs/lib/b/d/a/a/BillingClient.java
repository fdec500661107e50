/*
 * Stand-in for Play Billing's BillingClient under its own names (PlayBillingHelperFragment).
 * The working client is BillingClientImpl; see there.
 */
package b.d.a.a;

import android.app.Activity;

public abstract class BillingClient {

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void endConnection();

    /**
     * Only SUBS and some of Play Billing's response codes are declared here; INAPP and codes such
     * as ITEM_ALREADY_OWNED (7) have no constant.
     */
    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
