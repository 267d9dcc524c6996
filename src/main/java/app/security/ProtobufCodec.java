package app.security;

import app.protocol.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body codec of app.push.SocketClient for the routes the server lists in its handshake;
 * the same protobuf codec as protocol.ProtobufCodec.
 */
public class ProtobufCodec {

    private final protocol.ProtobufCodec codec = new protocol.ProtobufCodec();

    public void configure(JSONObject encodeProtos, JSONObject decodeProtos) {
        codec.configure(encodeProtos, decodeProtos);
    }

    public byte[] encode(String route, String json) throws ProtocolException, JSONException {
        return codec.encode(route, json);
    }

    public String decode(String route, byte[] data) throws ProtocolException, JSONException {
        return codec.decode(route, data);
    }
}
