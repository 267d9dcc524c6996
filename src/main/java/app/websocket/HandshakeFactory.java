/*
 * Builds the handshake JSON and holds protocol constants as static fields, mostly produced by
 * XorCipher.decrypt at class initialization. createHandshake reads the non-final fields at call
 * time, so reassigning clientType, clientVersion or any key name first changes the packet it
 * produces.
 */
package app.websocket;

import crypto.XorCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeFactory {

    /**
     * Public and non-final: a change here affects every later createHandshake call, but not
     * handshakes already built.
     */
    public static String clientType = XorCipher.decrypt(new byte[]{}, "");
    public static String clientVersion = XorCipher.decrypt(new byte[]{}, "");
    public static String clientKey = XorCipher.decrypt(new byte[]{}, "");
    public static String typeKey = XorCipher.decrypt(new byte[]{}, "");
    public static String versionKey = XorCipher.decrypt(new byte[]{}, "");
    public static final String heartbeatType = XorCipher.decrypt(new byte[]{}, "");
    public static final String dictType = XorCipher.decrypt(new byte[]{}, "");
    public static final String protosType = XorCipher.decrypt(new byte[]{}, "");
    public static final String versionType = XorCipher.decrypt(new byte[]{}, "");
    public static final String serverRole = XorCipher.decrypt(new byte[]{}, "");
    public static final String clientRole = XorCipher.decrypt(new byte[]{}, "");
    public static String userKey = XorCipher.decrypt(new byte[]{}, "");
    public static final String codeKey = XorCipher.decrypt(new byte[]{}, "");
    /**
     * Plain integer literals, unlike the decrypted fields above.
     */
    public static final int codeOk = 200;
    public static final int codeError = 500;
    public static final int codeOther = 501;

    /**
     * Generated handshake request packet
     *
     * @return {JSONObject}
     */
    public static JSONObject createHandshake() throws JSONException {
        // Client type and version go under the client key, an empty object under the user key
        JSONObject handshake = new JSONObject();
        // Each call builds new objects, so changing one returned handshake never affects another.
        // If typeKey equals versionKey, org.json's put replaces the type with the version.
        // Likewise, a clientKey equal to userKey leaves only the empty user object.
        JSONObject sys = new JSONObject();
        sys.put(typeKey, clientType);
        sys.put(versionKey, clientVersion);
        JSONObject user = new JSONObject();
        handshake.put(clientKey, sys);
        handshake.put(userKey, user);
        return handshake;
    }

}
