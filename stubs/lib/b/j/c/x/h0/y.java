/*
 * Stand-in for Cloud Firestore's task helpers (obfuscated y): a_4 turns a write's task into one
 * with no result that fails with the write's exception.
 */
package b.j.c.x.h0;

import com.google.android.gms.tasks.Continuation;

public final class y {
    public static final Continuation<Void, Void> a_4 = task -> {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        return null;
    };

    private y() {
    }
}
