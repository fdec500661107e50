/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (obfuscated h_2): a() = exists,
 * b(Class) = toObject, which makes the class with its no-argument constructor and hands each
 * stored field to the setter named after its key as stored ("SubtractCount" -> setSubtractCount,
 * "downloadCount" -> setDownloadCount), numbers converted to the setter's type.
 */
package b.j.c.x;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class h_2 {
    private final Map<String, Object> data;

    /** data: the document's fields, null when it does not exist. */
    public h_2(Map<String, Object> data) {
        this.data = data;
    }

    public boolean a() {
        return data != null;
    }

    public <T> T b(Class<T> type) {
        if (data == null) {
            return null;
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> field : data.entrySet()) {
                String key = field.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter == null) {
                    Log.w("Firestore", "No setter for " + key + " on " + type.getName());
                } else {
                    setter.invoke(object, convert(field.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object of " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }
}
