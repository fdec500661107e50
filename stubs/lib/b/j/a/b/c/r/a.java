/*
 * Stand-in for Play services' Preconditions (obfuscated a): p0 is checkNotNull, throwing
 * NullPointerException with the message when the reference is null.
 */
package b.j.a.b.c.r;

public final class a {

    private a() {
    }

    public static <T> T p0(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
