/*
 * Stand-in for Cloud Firestore's PatchMutation (obfuscated l): each field in the mask takes its
 * value from the given fields, or is removed when they lack it; other fields stay.
 */
package b.j.c.x.e0.w;

import b.j.c.x.e0.p;
import b.j.c.x.e0.r;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class l extends f_2 {
    private final r value;
    private final d_2 mask;

    public l(b.j.c.x.e0.m key, r value, d_2 mask, m precondition, List<e_2> transforms) {
        super(key, precondition, transforms);
        this.value = value;
        this.mask = mask;
    }

    @Override
    public Map<String, Object> applyTo(Map<String, Object> oldFields) {
        Map<String, Object> fields = oldFields == null ? new LinkedHashMap<>() : r.copy(oldFields);
        for (p path : mask.b_4) {
            if (value.has(path)) {
                r.set(fields, path, value.get(path));
            } else {
                r.remove(fields, path);
            }
        }
        return fields;
    }
}
