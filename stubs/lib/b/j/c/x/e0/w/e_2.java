/*
 * Stand-in for Cloud Firestore's FieldTransform (obfuscated e_2): a = the field it applies to.
 * The app writes no transforms, so none is ever made and the mutations have none to apply.
 */
package b.j.c.x.e0.w;

import b.j.c.x.e0.p;

public final class e_2 {
    public final p a;

    public e_2(p path) {
        this.a = path;
    }
}
