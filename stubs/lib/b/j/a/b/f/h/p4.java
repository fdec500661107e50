/*
 * Stand-in for a Play Billing internal (obfuscated p4): c is the empty-list marker (see h_2).
 */
package b.j.a.b.f.h;

public final class p4 {
    public static final h_2 c = new h_2();

    private p4() {
    }
}
