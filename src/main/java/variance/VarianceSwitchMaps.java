/*
 * Holds two separate case-number tables indexed by KVariance ordinal, built in the static
 * initialiser.
 */
package variance;

import kotlin.Metadata;
import kotlin.reflect.KVariance;

// Ordinal lookup tables for switches over KVariance.
@Metadata(k = 3, mv = {1, 5, 1})
public final class VarianceSwitchMaps {
    // First table: IN is 1, INVARIANT is 2, OUT is 3.
    public static final int[] $SwitchMap$kotlin$reflect$KVariance = new int[KVariance.values().length];
    public static final int[] $SwitchMap$kotlin$reflect$KVariance$;

    static {
        $SwitchMap$kotlin$reflect$KVariance[KVariance.IN.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$KVariance[KVariance.INVARIANT.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$KVariance[KVariance.OUT.ordinal()] = 3;
        // The second table numbers INVARIANT 1, IN 2, OUT 3. Because the two orders differ, the
        // tables cannot be swapped for each other, and any slot left unset reads as 0.
        $SwitchMap$kotlin$reflect$KVariance$ = new int[KVariance.values().length];
        $SwitchMap$kotlin$reflect$KVariance$[KVariance.INVARIANT.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$KVariance$[KVariance.IN.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$KVariance$[KVariance.OUT.ordinal()] = 3;
    }
}
