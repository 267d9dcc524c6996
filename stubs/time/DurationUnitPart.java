package time;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.time.DurationUnitKt__DurationUnitKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class DurationUnitPart {
}
