/*
 * Stand-in for Cloud Firestore's UserDataReader (obfuscated y): turns the app's values into
 * stored values. a(map, context) parses the data of a set into a document (recording each field
 * path in the context's accumulator); b(value, context) parses one value: null, strings,
 * booleans, whole numbers (stored as long) and other numbers (stored as double).
 */
package b.j.c.x;

import b.j.c.x.b0.q0;
import b.j.c.x.e0.p;
import b.j.c.x.e0.r;
import b.j.d.b.s;

import java.util.Collections;
import java.util.Map;

public final class y {

    public r a(Map<String, Object> data, q0 context) {
        r document = new r();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            p path = new p(Collections.singletonList(entry.getKey()));
            context.e(entry.getKey());
            s value = b(entry.getValue(), new q0(context.a_4, (p) context.b_4.a(path), false));
            if (value != null) {
                context.a(path);
                document.i(path, value);
            }
        }
        return document;
    }

    public s b(Object value, q0 context) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return new s(value);
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return new s(((Number) value).longValue());
        }
        if (value instanceof Float || value instanceof Double) {
            return new s(((Number) value).doubleValue());
        }
        throw new IllegalArgumentException("Unsupported type: " + value.getClass().getName()
                + " (found in field " + context.b_4.c() + ")");
    }
}
