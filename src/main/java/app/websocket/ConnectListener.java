/*
 * Single-method callback that hands the implementer a GameServerClient together with a handshake
 * JSONObject.
 */
package app.websocket;

import org.json.JSONObject;

public interface ConnectListener {

    void onConnected(GameServerClient client, JSONObject handshake);
}
