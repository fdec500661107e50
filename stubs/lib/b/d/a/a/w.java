/*
 * Stand-in for Play Billing's PendingPurchasesParams (obfuscated w): the helpers create one and
 * hand it to the client; it carries nothing here (pending purchases are simply allowed).
 */
package b.d.a.a;

public final class w {
}
