/*
 * Stand-in for Play Billing's internal empty list (obfuscated b_2.d): the purchases a failed
 * purchase query answers with.
 */
package b.j.a.b.f.h;

import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

public final class b_2 {
    public static final List<Purchase> d = Collections.emptyList();

    private b_2() {
    }
}
