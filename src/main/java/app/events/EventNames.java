/*
 * Holds fourteen event-name string constants, each filled from XorCipher.xorString when the class
 * is first loaded.
 */
package app.events;

import crypto.XorCipher;

/**
 * The constants form two parallel groups of seven, plain and NEW_, whose names pair up one to one.
 */
public class EventNames {
    public static final String EVENT_LAUNCHER_APP = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_SOCKET_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_SOCKET_CONNECTED = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_HANDSHAKE_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_HANDSHAKE_SUCCEED = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_LOGIN_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_LOGIN_SUCCEED = XorCipher.xorString(new byte[]{}, "");

    /**
     * These values come from a method call, so they are not compile-time constants. Other classes
     * read them at runtime rather than inlining them.
     */
    public static final String EVENT_NEW_LAUNCHER_APP = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_SOCKET_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_SOCKET_CONNECTED = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_HANDSHAKE_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_HANDSHAKE_SUCCEED = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_LOGIN_START = XorCipher.xorString(new byte[]{}, "");

    public static final String EVENT_NEW_LOGIN_SUCCEED = XorCipher.xorString(new byte[]{}, "");
}
