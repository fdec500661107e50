/*
 * Stand-in for Cloud Firestore's parsed write data (obfuscated r0): a = the document data,
 * b = the field mask (null for a plain set), c = the field transforms.
 */
package b.j.c.x.b0;

import b.j.c.x.e0.r;
import b.j.c.x.e0.w.d_2;
import b.j.c.x.e0.w.e_2;

import java.util.List;

public final class r0 {
    public final r a;
    public final d_2 b;
    public final List<e_2> c;

    public r0(r data, d_2 mask, List<e_2> transforms) {
        this.a = data;
        this.b = mask;
        this.c = transforms;
    }
}
