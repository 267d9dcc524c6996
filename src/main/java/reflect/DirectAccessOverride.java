/*
 * Makes a reflective object accessible through the standard setAccessible(true) call.
 */
package reflect;

import java.lang.reflect.AccessibleObject;

final class DirectAccessOverride extends AccessOverride {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
