package gameserver;

import app.codec.FrameUtil;
import app.codec.PacketCodec;
import app.websocket.HandshakeFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Stands in for the game server: a small WebSocket server on localhost (Java-WebSocket's server)
 * speaking the game-server frames with the project's codec (app.codec). It answers a handshake
 * frame with the configured handshake reply (by default the OK code under HandshakeFactory's code
 * key), takes the handshake ack, answers heartbeats, answers each request with the reply configured
 * for its route (none configured: no reply), and can push, heartbeat, kick and close.
 * It records every frame and request it receives.
 * Start on its own: main(port [route=json ...]); then stdin lines "push ROUTE JSON", "kick",
 * "close CODE REASON".
 */
public class GameServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<FrameUtil.Frame> received = new CopyOnWriteArrayList<>();
    private final List<PacketCodec.Packet> requests = new CopyOnWriteArrayList<>();
    private volatile String handshakeReply;
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "game-server-flush");
        t.setDaemon(true);
        return t;
    });

    public GameServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        try {
            handshakeReply = new JSONObject().put(HandshakeFactory.codeKey, HandshakeFactory.codeOk).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server and waits until it listens; getPort() then gives the port. */
    public GameServer startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("game server did not start");
        return this;
    }

    public void setHandshakeReply(String json) {
        handshakeReply = json;
    }

    public void setReply(String route, String json) {
        replies.put(route, json);
    }

    public List<FrameUtil.Frame> getReceived() {
        return received;
    }

    public List<PacketCodec.Packet> getRequests() {
        return requests;
    }

    public void push(String route, String json) throws Exception {
        broadcast(FrameUtil.wrapFrame(4, PacketCodec.encodePacket(0, PacketCodec.TYPE_PUSH, 0, route,
                FrameUtil.encodeUtf8(json))));
    }

    public void heartbeat(String text) {
        broadcast(FrameUtil.wrapFrame(3, text == null ? null : FrameUtil.encodeUtf8(text)));
    }

    public void kick() {
        broadcast(FrameUtil.wrapFrame(5, null));
    }

    public void closeAll(int code, String reason) {
        for (WebSocket conn : getConnections()) conn.close(code, reason);
    }

    @Override
    public void onStart() {
        // Java-WebSocket's server can miss a write demand made while its selector ends a write
        // batch (the frame then waits for the next demand): re-announce pending frames.
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket conn : getConnections()) {
                try {
                    if (!((WebSocketImpl) conn).outQueue.isEmpty()) onWriteDemand(conn);
                } catch (RuntimeException e) {
                    // closing connection
                }
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
        log("listening on ws://127.0.0.1:" + getPort());
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        log("client connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        FrameUtil.Frame frame = FrameUtil.parseFrame(data);
        received.add(frame);
        switch (frame.getType()) {
            case 1:
                log("handshake " + FrameUtil.decodeUtf8(frame.getBody()) + " -> " + handshakeReply);
                conn.send(FrameUtil.wrapFrame(1, FrameUtil.encodeUtf8(handshakeReply)));
                break;
            case 2:
                log("handshake acknowledged");
                break;
            case 3:
                conn.send(FrameUtil.wrapFrame(3, null));
                break;
            case 4:
                answer(conn, frame.getBody());
                break;
            default:
                log("frame of type " + frame.getType() + " ignored");
        }
    }

    private void answer(WebSocket conn, byte[] body) {
        try {
            PacketCodec.Packet packet = PacketCodec.decodePacket(body);
            requests.add(packet);
            String route = packet.getRoute();
            log("request " + packet.getId() + " route '" + route + "' " + FrameUtil.decodeUtf8(packet.getBody()));
            String reply = replies.get(route);
            if (packet.getType() != PacketCodec.TYPE_REQUEST) return;
            if (reply == null) {
                log("no reply configured for route '" + route + "'");
                return;
            }
            conn.send(FrameUtil.wrapFrame(4, PacketCodec.encodePacket(packet.getId(), PacketCodec.TYPE_RESPONSE, 0,
                    null, FrameUtil.encodeUtf8(reply))));
        } catch (Exception e) {
            log("bad data frame: " + e);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        log("text message ignored: " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log("client closed " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log("error " + ex);
    }

    private static void log(String s) {
        System.out.println("[game server] " + s);
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 3010);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq >= 0) server.setReply(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        server.startAndWait();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split(" ", 3);
            if (parts[0].equals("push") && parts.length == 3) server.push(parts[1], parts[2]);
            else if (parts[0].equals("kick")) server.kick();
            else if (parts[0].equals("close")) server.closeAll(parts.length > 1 ? Integer.parseInt(parts[1]) : 1000,
                    parts.length > 2 ? parts[2] : "");
        }
        Thread.currentThread().join();
    }
}
