/*
 * Gives each KVariance constant a small case number: INVARIANT 1, IN 2, OUT 3.
 */
package variance;

import kotlin.Metadata;
import kotlin.reflect.KVariance;

// Ordinal lookup table for switches over KVariance.
@Metadata(k = 3, mv = {1, 5, 1})
public final class VarianceSwitchMap {
    // Sized from values(), so the array has one slot per constant, and a slot the static block
    // never sets stays 0.
    public static final int[] $SwitchMap$kotlin$reflect$KVariance = new int[KVariance.values().length];

    static {
        $SwitchMap$kotlin$reflect$KVariance[KVariance.INVARIANT.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$KVariance[KVariance.IN.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$KVariance[KVariance.OUT.ordinal()] = 3;
    }
}
