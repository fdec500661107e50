/*
 * Stand-in for Cloud Firestore's DocumentKey (obfuscated m): the document's path, "users/<uid>".
 */
package b.j.c.x.e0;

public final class m {
    public final String path;

    public m(String path) {
        this.path = path;
    }
}
