package variance;

/**
 * Stand-in for kotlin.reflect.KVariance (kotlin-stdlib): the variance of a type argument,
 * used by the switch tables beside it.
 */
public enum TypeVariance {
    INVARIANT,
    IN,
    OUT
}
