package variance;

import stdlib.KotlinMetadata;

// Ordinal lookup table for switches over TypeVariance.
@KotlinMetadata(k = 3, mv = {1, 5, 1})
public final class VarianceSwitchMap {
    public static final int[] $SwitchMap$variance$TypeVariance = new int[TypeVariance.values().length];

    static {
        $SwitchMap$variance$TypeVariance[TypeVariance.INVARIANT.ordinal()] = 1;
        $SwitchMap$variance$TypeVariance[TypeVariance.IN.ordinal()] = 2;
        $SwitchMap$variance$TypeVariance[TypeVariance.OUT.ordinal()] = 3;
    }
}
