package app.collections;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.collections.SetsKt___SetsKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class SetsKtBase {
}
