/*
 * Stand-in for Cloud Firestore's FieldMask (obfuscated d_2): b_4 = the field paths an update
 * touches.
 */
package b.j.c.x.e0.w;

import b.j.c.x.e0.p;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {
    public final Set<p> b_4;

    public d_2(Set<p> paths) {
        this.b_4 = new LinkedHashSet<>(paths);
    }
}
