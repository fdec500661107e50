/*
 * Stand-in for Cloud Firestore's ParseAccumulator (obfuscated p0): what parsing one write
 * collects, b_4 = the field paths written (the mask of an update), c = the field transforms
 * (server timestamps and the like; the app writes none, so it stays empty). a() is the root
 * parse context. The source (1 set, 2 merge set, 3 update) matters only for such special
 * values, so it is not kept.
 */
package b.j.c.x.b0;

import b.j.c.x.e0.p;
import b.j.c.x.e0.w.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class p0 {
    public final Set<p> b_4 = new LinkedHashSet<>();
    public final List<e_2> c = new ArrayList<>();

    public p0(int source) {
    }

    public q0 a() {
        return new q0(this, new p(Collections.emptyList()), false);
    }
}
