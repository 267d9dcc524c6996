/*
 * A facade that cannot be instantiated and inherits all its members from CharsPart.
 */
package text;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, xi = 1, d1 = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"})
public final class CharsFacade extends CharsPart {
    private CharsFacade() {
    }
}
