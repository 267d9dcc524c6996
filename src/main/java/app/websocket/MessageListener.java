package app.websocket;

/**
 * Receives the decoded text body of heartbeat packets.
 */
public interface MessageListener {

    void onMessage(String data);

}
