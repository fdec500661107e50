/*
 * Stand-in for Play Billing's BillingClient under its obfuscated names (PlayBillingHelper):
 * g = startConnection, d = isReady, a = acknowledgePurchase, c = isFeatureSupported,
 * f = queryProductDetailsAsync, e = launchBillingFlow, b = endConnection. f_2 implements it.
 */
package b.d.a.a;

import android.app.Activity;

public interface e_2 {
    void g(g_2 listener);

    boolean d();

    void a(a params, b_2 listener);

    i_2 c(String feature);

    void f(n params, k listener);

    i_2 e(Activity activity, h_2 params);

    void b();
}
