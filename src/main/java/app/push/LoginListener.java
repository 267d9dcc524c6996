/*
 * Callback that SocketClient calls once a login reply is accepted, passing the client and the
 * parsed reply JSON.
 */
package app.push;

import org.json.JSONObject;

public interface LoginListener {
    void onLogin(SocketClient socketClient, JSONObject res);
}
