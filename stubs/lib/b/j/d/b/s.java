/*
 * Stand-in for the store's protobuf Value (obfuscated s): one parsed field value, a = the value as
 * stored (null, String, Boolean, Long or Double).
 */
package b.j.d.b;

public final class s {
    public final Object a;

    public s(Object value) {
        this.a = value;
    }
}
