/*
 * Picks one strategy for forcing reflective objects accessible, once, when the class loads. Every
 * getInstance call then returns that same shared instance.
 */
package reflect;

import java.lang.reflect.AccessibleObject;

public abstract class AccessOverride {
    private static final AccessOverride instance;

    public abstract void makeAccessible(final AccessibleObject object);

    public static AccessOverride getInstance() {
        return AccessOverride.instance;
    }

    // Runtimes below major version 9 can call setAccessible directly.
    static {
        instance = (runtime.RuntimeVersion.majorVersion() < 9) ? new DirectAccessOverride() : new ReflectiveAccessOverride();
    }
}
