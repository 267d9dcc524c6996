package app.security;

import app.protocol.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body codec of app.push.SocketClient for the routes the server lists in its handshake;
 * the same protobuf codec as protocol.EncryptionHelper.
 */
public class EncryptionHelper {

    private final protocol.EncryptionHelper codec = new protocol.EncryptionHelper();

    public void configure(JSONObject encryptedNames, JSONObject decryptNames) {
        codec.configure(encryptedNames, decryptNames);
    }

    public byte[] encrypt(String name, String json) throws ProtocolException, JSONException {
        return codec.encode(name, json);
    }

    public String decrypt(String name, byte[] data) throws ProtocolException, JSONException {
        return codec.decode(name, data);
    }
}
