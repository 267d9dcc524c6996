package app.util;

import crypto.XorCipher;

public class StringDecoder {

    public static String decode(byte[] input, String key) {
        return XorCipher.xorString(input, key);
    }
}
