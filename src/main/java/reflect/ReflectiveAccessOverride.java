/*
 * Makes a reflective object accessible by writing true straight into a boolean field of
 * AccessibleObject, and falls back to setAccessible when that write cannot be done. Each instance
 * runs loadUnsafe and then getOverrideField in its field initialisers. trySetAccessibleUnsafe
 * calls the loaded object's offset-lookup and boolean-write methods through reflection. A null
 * from either setup step, or any exception during the write, sends makeAccessible to the fallback.
 */
package reflect;

import crypto.XorCipher;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ReflectiveAccessOverride extends AccessOverride {
    /**
     * loadUnsafe assigns this as a side effect, so it is always set whenever the unsafe field is
     * non-null.
     */
    private static Class unsafeClass;

    private final Object unsafe = loadUnsafe();
    private final Field overrideField = getOverrideField();

    @Override
    public void makeAccessible(final AccessibleObject ao) {
        if (!trySetAccessibleUnsafe(ao)) {
            try {
                ao.setAccessible(true);
            } catch (SecurityException ex) {
                // Only a SecurityException is wrapped. The message puts the object's string form
                // between two fixed strings.
                throw new errors.AccessFailedException(XorCipher.xorString(new byte[]{}, "") + ao + XorCipher.xorString(new byte[]{}, ""), ex);
            }
        }
    }

    boolean trySetAccessibleUnsafe(final AccessibleObject ao) {
        // A setup step that failed leaves a null here, so the caller goes straight to
        // setAccessible.
        if (unsafe == null || overrideField == null) {
            return false;
        }

        try {
            final Method objectFieldOffset = unsafeClass
                    .getMethod(XorCipher.xorString(new byte[]{}, ""), Field.class);
            // Looks up where the field sits inside any AccessibleObject; the boxed Long result is
            // unboxed.
            final long offset = (Long) objectFieldOffset.invoke(unsafe, overrideField);
            final Method putBoolean = unsafeClass
                    .getMethod(XorCipher.xorString(new byte[]{}, ""), Object.class,
                            long.class, boolean.class);
            putBoolean.invoke(unsafe, ao, offset, true);
            return true;
        } catch (Exception ignore) {}
        return false;
    }

    private static Object loadUnsafe() {
        try {
            unsafeClass = Class.forName(XorCipher.xorString(new byte[]{}, ""));
            final Field f = unsafeClass.getDeclaredField(XorCipher.xorString(new byte[]{}, ""));
            f.setAccessible(true);
            return f.get(null);
        } catch (final Exception e) {
            return null;
        }
    }

    private static Field getOverrideField() {
        try {
            return AccessibleObject.class
                    .getDeclaredField(XorCipher.xorString(new byte[]{}, ""));
        } catch (NoSuchFieldException ex) {
            return null;
        }
    }
}
