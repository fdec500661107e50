/*
 * Stand-in for Cloud Firestore's executors (obfuscated s): a = the direct executor, which runs a
 * task on the calling thread.
 */
package b.j.c.x.h0;

import java.util.concurrent.Executor;

public final class s {
    public static final Executor a = Runnable::run;

    private s() {
    }
}
