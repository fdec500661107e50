/*
 * Stand-in for a Play Billing internal (obfuscated h_2): the type of p4.c, the marker PlayBillingHelper
 * takes (and leaves unused) before answering a failed purchase query with the empty list.
 */
package b.j.a.b.f.h;

public final class h_2 {
}
