/*
 * Stand-in for Cloud Firestore's ParseContext (obfuscated q0): a_4 = the accumulator, b_4 = the
 * field path being parsed; a(path) adds a path to the accumulator's mask, e(segment) rejects a
 * reserved field name ("__name__"-like).
 */
package b.j.c.x.b0;

import b.j.c.x.e0.p;

public final class q0 {
    public final p0 a_4;
    public final p b_4;

    /** arrayElement: the value sits in an array (the app writes none). */
    public q0(p0 accumulator, p path, boolean arrayElement) {
        this.a_4 = accumulator;
        this.b_4 = path;
    }

    public void a(p path) {
        a_4.b_4.add(path);
    }

    public void e(String segment) {
        if (segment.startsWith("__") && segment.endsWith("__")) {
            throw new IllegalArgumentException("Document fields cannot begin and end with \"__\" (found in field "
                    + b_4.c() + ")");
        }
    }
}
