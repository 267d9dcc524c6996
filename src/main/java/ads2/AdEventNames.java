/*
 * Holds a set of string constants, each computed once during class initialization by a call to
 * XorCipher.xorString with a byte array and a key string, and fixed from then on.
 */
package ads2;

import crypto.XorCipher;

public class AdEventNames {
    public static final String REQUEST      = XorCipher.xorString(new byte[]{}, "");
    public static final String IMPRESSION   = XorCipher.xorString(new byte[]{}, "");
    public static final String CLICK        = XorCipher.xorString(new byte[]{}, "");
    public static final String REVENUE      = XorCipher.xorString(new byte[]{}, "");
    public static final String INTERSTITIAL = XorCipher.xorString(new byte[]{}, "");
    public static final String BANNER       = XorCipher.xorString(new byte[]{}, "");
    public static final String VIDEO        = XorCipher.xorString(new byte[]{}, "");
}
