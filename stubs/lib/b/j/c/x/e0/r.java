/*
 * Stand-in for Cloud Firestore's ObjectValue (obfuscated r): a document's fields as a tree of
 * plain values (a path with several segments goes through nested maps). i(path, value) sets one.
 * The static helpers read, write, remove and copy such trees for the mutations and the store.
 */
package b.j.c.x.e0;

import b.j.d.b.s;

import java.util.LinkedHashMap;
import java.util.Map;

public final class r {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void i(p path, s value) {
        set(fields, path, value.a);
    }

    public Map<String, Object> fields() {
        return copy(fields);
    }

    public boolean has(p path) {
        Map<String, Object> parent = parent(fields, path, false);
        return parent != null && parent.containsKey(path.g(path.j() - 1));
    }

    public Object get(p path) {
        Map<String, Object> parent = parent(fields, path, false);
        return parent == null ? null : parent.get(path.g(path.j() - 1));
    }

    public static void set(Map<String, Object> tree, p path, Object value) {
        parent(tree, path, true).put(path.g(path.j() - 1), value);
    }

    public static void remove(Map<String, Object> tree, p path) {
        Map<String, Object> parent = parent(tree, path, false);
        if (parent != null) {
            parent.remove(path.g(path.j() - 1));
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> copy(Map<String, Object> tree) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : tree.entrySet()) {
            Object value = field.getValue();
            copy.put(field.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return copy;
    }

    /** The map holding the path's last segment; made on the way when create is set. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parent(Map<String, Object> tree, p path, boolean create) {
        Map<String, Object> at = tree;
        for (int i = 0; i < path.j() - 1; i++) {
            Object child = at.get(path.g(i));
            if (!(child instanceof Map)) {
                if (!create) {
                    return null;
                }
                child = new LinkedHashMap<String, Object>();
                at.put(path.g(i), child);
            }
            at = (Map<String, Object>) child;
        }
        return at;
    }
}
