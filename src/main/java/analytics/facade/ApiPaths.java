/*
 * Holds the API version and a set of request path strings, each computed once at class load from
 * XorCipher.xorString.
 */
package analytics.facade;

import crypto.XorCipher;

public class ApiPaths {

    public static final int API_VERSION = 1;

    public static final String REPORT_EVENTS_PATH = XorCipher.xorString(new byte[]{}, "");


    public static final String MSG_ID_PATH = XorCipher.xorString(new byte[]{}, "");


    public static final String USER_MSGID_PATH = XorCipher.xorString(new byte[]{}, "");


    public static final String USER_REPORT_PATH = XorCipher.xorString(new byte[]{}, "");


    public static final String PATH_PREFIX = XorCipher.xorString(new byte[]{}, "");

    public static final String PATH_ALT = XorCipher.xorString(new byte[]{}, "");
}
