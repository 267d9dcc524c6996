/*
 * Holds at most one socket.SocketClient connection. connect closes the previous connection, then
 * opens a new one whose callbacks are bound to the given push client. send and close act on
 * whichever connection is current. All three methods synchronize on the instance, so their steps
 * do not interleave.
 */
package app.connection;

import app.push.SocketClient;

import java.nio.ByteBuffer;

/**
 * The one connection that carries app.push.SocketClient's frames: on open the client sends its
 * handshake, incoming frames go to its onMessage, a close to notifyDisconnect, an error to notifyError.
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private socket.SocketClient connection;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    public synchronized void connect(String uri, final SocketClient client) {
        // The old connection is closed before the new one is created, so only one is ever held.
        close();
        connection = new socket.SocketClient(uri) {
            @Override
            public void onOpen() {
                client.sendHandshake();
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                client.onMessage(bytes);
            }

            @Override
            public void onClose(int code, String reason) {
                client.notifyDisconnect(code, reason);
            }

            @Override
            public void onError(String error) {
                client.notifyError(error);
            }
        };
        connection.connect();
    }

    /**
     * Returns false when no connection is held (never connected, or closed); otherwise returns the
     * connection's own send result.
     */
    public synchronized boolean send(byte[] frame) {
        return connection != null && connection.send(frame);
    }

    public synchronized void close() {
        if (connection != null) {
            connection.close();
            // Clearing the field makes a later send return false and a second close do nothing.
            connection = null;
        }
    }
}
