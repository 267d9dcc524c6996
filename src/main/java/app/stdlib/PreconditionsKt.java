/*
 * Has no members of its own; a private constructor stops outside instances, so only
 * PreconditionsKtBase's members are available.
 */
package app.stdlib;

import kotlin.Metadata;

@Metadata(
   mv = {1, 5, 1},
   d1 = {"kotlin/PreconditionsKt__AssertionsJVMKt", "kotlin/PreconditionsKt__PreconditionsKt"},
   xi = 1,
   k = 4
)
public final class PreconditionsKt extends PreconditionsKtBase {
   private PreconditionsKt() {
   }
}
