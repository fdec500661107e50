/*
 * Stand-in for Cloud Firestore's SetOptions (obfuscated v): a_4 = OVERWRITE (b_4 merge false,
 * c no field mask).
 */
package b.j.c.x;

import b.j.c.x.e0.w.d_2;

public final class v {
    public static final v a_4 = new v(false, null);

    public final boolean b_4;
    public final d_2 c;

    private v(boolean merge, d_2 fieldMask) {
        this.b_4 = merge;
        this.c = fieldMask;
    }
}
