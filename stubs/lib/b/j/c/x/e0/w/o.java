/*
 * Stand-in for Cloud Firestore's SetMutation (obfuscated o): the document becomes the given
 * fields, whatever it held.
 */
package b.j.c.x.e0.w;

import b.j.c.x.e0.r;

import java.util.List;
import java.util.Map;

public final class o extends f_2 {
    private final r value;

    public o(b.j.c.x.e0.m key, r value, m precondition, List<e_2> transforms) {
        super(key, precondition, transforms);
        this.value = value;
    }

    @Override
    public Map<String, Object> applyTo(Map<String, Object> oldFields) {
        return value.fields();
    }
}
