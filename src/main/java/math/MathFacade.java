/*
 * Exposes the math constants E and PI as static doubles on a facade that cannot be instantiated
 * and inherits its other members from MathPart.
 */
package math;

import kotlin.Metadata;
import kotlin.SinceKotlin;

@Metadata(k = 4, mv = {1, 5, 1}, xi = 1, d1 = {"kotlin/math/MathKt__MathHKt", "kotlin/math/MathKt__MathJVMKt"})
public final class MathFacade extends MathPart {
    public static final double E = 2.718281828459045d;
    public static final double PI = 3.141592653589793d;

    private MathFacade() {
    }

    @SinceKotlin(version = "1.2")
    public static void eAnnotations() {
    }

    @SinceKotlin(version = "1.2")
    public static void piAnnotations() {
    }
}
