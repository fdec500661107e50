/*
 * Stand-in for Cloud Firestore's BasePath (obfuscated i_2): a list of segments; a(other) appends
 * another path's segments, j() = length, g(i) = segment i.
 */
package b.j.c.x.e0;

import java.util.ArrayList;
import java.util.List;

public abstract class i_2 {
    final List<String> segments;

    i_2(List<String> segments) {
        this.segments = new ArrayList<>(segments);
    }

    abstract i_2 make(List<String> segments);

    public i_2 a(i_2 other) {
        List<String> joined = new ArrayList<>(segments);
        joined.addAll(other.segments);
        return make(joined);
    }

    public int j() {
        return segments.size();
    }

    public String g(int index) {
        return segments.get(index);
    }
}
