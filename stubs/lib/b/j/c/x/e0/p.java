/*
 * Stand-in for Cloud Firestore's model FieldPath (obfuscated p): i(other) = isPrefixOf,
 * c() = the dotted canonical form.
 */
package b.j.c.x.e0;

import java.util.List;

public final class p extends i_2 {

    public p(List<String> segments) {
        super(segments);
    }

    @Override
    i_2 make(List<String> segments) {
        return new p(segments);
    }

    /**
     * Checks that every segment of this path starts the other path, so an equal path also counts.
     */
    public boolean i(p other) {
        return segments.size() <= other.segments.size()
                && other.segments.subList(0, segments.size()).equals(segments);
    }

    /**
     * Segments are joined with dots unquoted, while Firestore backtick-quotes any segment that is
     * not a plain identifier.
     */
    public String c() {
        return String.join(".", segments);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof p && ((p) other).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }
}
