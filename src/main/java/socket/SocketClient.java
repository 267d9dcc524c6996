/*
 * Wraps a Java-WebSocket client so that subclasses see the connection only through four abstract
 * callbacks. connect builds and starts a new underlying client on each call. Text frames are
 * encoded as UTF-8 and sent down the binary path, so subclasses only ever receive ByteBuffer
 * messages. send returns false instead of throwing when no open socket exists or sending fails.
 */
package socket;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket transport of the game-server clients (Java-WebSocket underneath). The socket's events
 * reach onOpen, onMessage, onClose and onError on the main thread, in the order they happened.
 */
public abstract class SocketClient {

    private final URI uri;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocketClient socket;

    public SocketClient(String uri) {
        this.uri = URI.create(uri);
    }

    public void connect() {
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                deliver(() -> SocketClient.this.onOpen());
            }

            @Override
            public void onMessage(String message) {
                onMessage(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // a buffer of its own whose array() is exactly the frame
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                deliver(() -> SocketClient.this.onMessage(ByteBuffer.wrap(data)));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                deliver(() -> SocketClient.this.onClose(code, reason));
            }

            @Override
            public void onError(Exception ex) {
                deliver(() -> SocketClient.this.onError(String.valueOf(ex)));
            }
        };
        // Each call replaces the socket field, so close and send act only on the newest client.
        socket.connect();
    }

    public void close() {
        if (socket != null) socket.close();
    }

    public boolean send(byte[] data) {
        // Reads the field once, so the null check, the open check and the send all use the same
        // client.
        WebSocketClient s = socket;
        if (s == null || !s.isOpen()) return false;
        try {
            s.send(data);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void deliver(Runnable event) {
        handler.post(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                // An exception from a subclass callback becomes an onError call instead of
                // escaping the handler; an exception thrown by onError itself is not caught.
                onError(String.valueOf(e));
            }
        });
    }

    public abstract void onOpen();

    public abstract void onMessage(ByteBuffer bytes);

    public abstract void onClose(int code, String reason);

    public abstract void onError(String error);
}
