/*
 * A facade that cannot be instantiated; all its members come from DurationUnitPart, and the
 * Metadata annotation lists the part classes.
 */
package time;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, xi = 1, d1 = {"kotlin/time/DurationUnitKt__DurationUnitJvmKt",
        "kotlin/time/DurationUnitKt__DurationUnitKt"})
public final class DurationUnitFacade extends DurationUnitPart {
    private DurationUnitFacade() {
    }
}
