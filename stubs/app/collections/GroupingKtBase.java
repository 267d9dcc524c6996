package app.collections;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.collections.GroupingKt__GroupingKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class GroupingKtBase {
}
