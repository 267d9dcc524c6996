package ranges;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.ranges.RangesKt___RangesKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class RangesPart {
}
