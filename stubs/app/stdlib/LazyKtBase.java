package app.stdlib;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.LazyKt__LazyKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class LazyKtBase {
}
