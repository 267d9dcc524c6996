/*
 * A facade that cannot be instantiated and inherits all its members from RangesPart.
 */
package ranges;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, xi = 1, d1 = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"})
public final class RangesFacade extends RangesPart {
    private RangesFacade() {
    }
}
