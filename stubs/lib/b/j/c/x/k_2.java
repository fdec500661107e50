/*
 * Stand-in for Cloud Firestore's public FieldPath (obfuscated k_2): a_4 = the characters a dotted
 * field name may not hold, a(names...) = FieldPath.of (no name may be null or empty), b_4 = the
 * path it stands for.
 */
package b.j.c.x;

import b.j.c.x.e0.p;

import java.util.Arrays;
import java.util.regex.Pattern;

public final class k_2 {
    public static final Pattern a_4 = Pattern.compile("[~*/\\[\\]]");

    public final p b_4;

    private k_2(p path) {
        this.b_4 = path;
    }

    public static k_2 a(String... fieldNames) {
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i] == null || fieldNames[i].isEmpty()) {
                throw new IllegalArgumentException("Invalid field name at argument " + (i + 1)
                        + ". Field names must not be null or empty.");
            }
        }
        return new k_2(new p(Arrays.asList(fieldNames)));
    }
}
