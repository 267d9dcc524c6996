package variance;

import stdlib.KotlinMetadata;

// Ordinal lookup tables for switches over TypeVariance.
@KotlinMetadata(k = 3, mv = {1, 5, 1})
public final class VarianceSwitchMaps {
    public static final int[] $SwitchMap$variance$TypeVariance = new int[TypeVariance.values().length];
    public static final int[] $SwitchMap$variance$TypeVariance$;

    static {
        $SwitchMap$variance$TypeVariance[TypeVariance.IN.ordinal()] = 1;
        $SwitchMap$variance$TypeVariance[TypeVariance.INVARIANT.ordinal()] = 2;
        $SwitchMap$variance$TypeVariance[TypeVariance.OUT.ordinal()] = 3;
        $SwitchMap$variance$TypeVariance$ = new int[TypeVariance.values().length];
        $SwitchMap$variance$TypeVariance$[TypeVariance.INVARIANT.ordinal()] = 1;
        $SwitchMap$variance$TypeVariance$[TypeVariance.IN.ordinal()] = 2;
        $SwitchMap$variance$TypeVariance$[TypeVariance.OUT.ordinal()] = 3;
    }
}
