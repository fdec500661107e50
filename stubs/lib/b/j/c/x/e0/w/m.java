/*
 * Stand-in for Cloud Firestore's Precondition (obfuscated m): a_4 = none, a(exists) = the
 * document must (or must not) exist.
 */
package b.j.c.x.e0.w;

public final class m {
    public static final m a_4 = new m(null);

    private final Boolean exists;

    private m(Boolean exists) {
        this.exists = exists;
    }

    public static m a(boolean exists) {
        return new m(exists);
    }

    public boolean allows(boolean documentExists) {
        return exists == null || exists == documentExists;
    }
}
