/*
 * Stand-in for Firebase's Preconditions (obfuscated a): B = checkNotNull (NullPointerException
 * with the message), u = checkArgument (IllegalArgumentException with the message).
 */
package b.j.a.c;

public final class a {

    private a() {
    }

    public static <T> T B(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static void u(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
