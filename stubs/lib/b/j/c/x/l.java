/*
 * Stand-in for Cloud Firestore's FieldValue (obfuscated l). DownloadCountRepository only tests
 * values against c_2, the delete marker; the app never writes one.
 */
package b.j.c.x;

public abstract class l {

    public static final class c_2 extends l {
    }
}
