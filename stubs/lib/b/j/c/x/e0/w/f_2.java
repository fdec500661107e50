/*
 * Stand-in for Cloud Firestore's Mutation (obfuscated f_2): a change to one document (key) under
 * a precondition; applyTo gives the document's new fields from its old ones (null: missing).
 */
package b.j.c.x.e0.w;

import java.util.List;
import java.util.Map;

public abstract class f_2 {
    public final b.j.c.x.e0.m key;
    public final m precondition;

    f_2(b.j.c.x.e0.m key, m precondition, List<e_2> transforms) {
        this.key = key;
        this.precondition = precondition;
    }

    public abstract Map<String, Object> applyTo(Map<String, Object> oldFields);
}
