package app.websocket;

import org.json.JSONObject;

public interface ConnectListener {

    void onConnected(AnalyticsBackend analytics, JSONObject handshake);
}
