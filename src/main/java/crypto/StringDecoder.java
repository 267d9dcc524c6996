/*
 * Turns bytes into a string by passing them, together with the key, to XorCipher.xorString.
 */
package crypto;

public class StringDecoder {

    public static String decode(byte[] input, String key) {
        return XorCipher.xorString(input, key);
    }
}
