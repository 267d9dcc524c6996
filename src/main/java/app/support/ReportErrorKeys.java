package app.support;

import crypto.XorCipher;

/**
 * This class responsible for providing keys to report error
 */
public class ReportErrorKeys {
    public static final String reportErrorKey = XorCipher.xorString(new byte[]{}, "");
}
