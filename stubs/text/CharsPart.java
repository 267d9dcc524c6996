package text;

/**
 * Stand-in for the Kotlin stdlib facade part kotlin.text.CharsKt__CharKt (kotlin-stdlib), the base of the facade
 * class beside it. No member of it is called, so it holds none.
 */
public class CharsPart {
}
