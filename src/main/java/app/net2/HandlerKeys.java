/*
 * Holds request handler names, notification names and message prefixes as constants. Each value is
 * computed once, when the class loads, by XorCipher.xorString. Because the values only exist at
 * runtime, other code must refer to these fields rather than repeat the text.
 */
package app.net2;

import crypto.XorCipher;

public class HandlerKeys {

    public static final String CONN_HANDLER_TEST = XorCipher.xorString(new byte[]{}, "");
    public static final String CONN_HANDLER_LOGIN = XorCipher.xorString(new byte[]{}, "");
    public static final String USER_HANDLER_GOODS_LIST = XorCipher.xorString(new byte[]{}, "");
    public static final String USER_HANDLER_EXCHANGE_ORDER = XorCipher.xorString(new byte[]{}, "");
    public static final String USER_HANDLER_EXCHANGE_LIST = XorCipher.xorString(new byte[]{}, "");

    /**
     * The two prefix constants are kept apart from the full notification names below them.
     */
    public static final String NOTIFY_PREFIX = XorCipher.xorString(new byte[]{}, "");
    public static final String RESPONSE_PREFIX = XorCipher.xorString(new byte[]{}, "");
    public static final String NOTIFY_UPDATE_USER_INFO = XorCipher.xorString(new byte[]{}, "");
    public static final String NOTIFY_UPDATE_USER_EXCHANGE = XorCipher.xorString(new byte[]{}, "");
}
