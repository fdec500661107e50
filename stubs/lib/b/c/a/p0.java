/*
 * Stand-in for an obfuscated class the minifier merged from two sources: g(Context) is the
 * download count's network check (asked of the system's ConnectivityManager), p(...) is Play
 * Billing's description of a failed billing call, which the client's logger (b.d.a.a.t) writes.
 */
package b.c.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import b.d.a.a.i_2;

public final class p0 {

    private p0() {
    }

    public static boolean g(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String p(int errorCode, int operation, i_2 result) {
        return "billing call " + operation + " failed (" + errorCode + "): response " + result.a_4 + " " + result.b_4;
    }
}
