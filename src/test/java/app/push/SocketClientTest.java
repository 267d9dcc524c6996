/*
 * Drives SocketClient through the shared ConnectionManager against a local GameServer on a free
 * port. setUp gives routes r1 and r2 fixed replies, and connect wires every listener to add a tag
 * to events. The no-argument connect also waits until the server has received a new frame, the
 * handshake. The tests cover the handshake being sent while login never happens, the matching of
 * replies and pushes to their callbacks, a push under a numeric route, a reply that is handled
 * before request() returns, and kick, close, recycle and connection errors. tearDown closes the
 * singleton manager so every test starts with no connection.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.socket.SessionTestSupport.await;

import app.codec.FrameUtil;
import app.codec.PacketCodec;
import app.connection.ConnectionManager;
import app.protocol.ProtocolException;
import app.websocket.HandshakeFactory;

import gameserver.GameServer;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private GameServer server;
    private SocketClient client;
    /**
     * Listeners run on socket threads while the test thread reads the list, hence a concurrent
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server binds a free port and startAndWait returns only once it is listening.
        server = new GameServer(0).startAndWait();
        server.setReply("r1", "{\"a\":1}");
        server.setReply("r2", "{\"b\":2}");
    }

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().close();
        server.stop(1000);
    }

    private void connect(int port) {
        client = new SocketClient();
        client.setLoginListener((c, res) -> events.add("login"));
        client.setEventListener(() -> events.add("kick"));
        client.setDisconnectListener((code, reason) -> events.add("closed " + code + " " + reason));
        client.setErrorListener(error -> events.add("error"));
        client.setMessageListener(data -> events.add("heartbeat " + data));
        ConnectionManager.getInstance().connect("ws://127.0.0.1:" + port, client);
    }

    private void connect() throws InterruptedException {
        // The count is taken first so the wait needs a newly received frame, even when frames are
        // still there from an earlier pass.
        int before = server.getReceived().size();
        connect(server.getPort());
        await(() -> server.getReceived().size() > before);
    }

    private void roundTrip() throws InterruptedException {
        List<PacketCodec.Packet> replies = new CopyOnWriteArrayList<>();
        client.request("r1", "{}", replies::add);
        await(() -> !replies.isEmpty());
    }

    @Test
    public void handshakeIsSentOnOpenAndStopsAtTheReply() throws Exception {
        // null keeps the server's default handshake reply, and each other entry swaps it in before
        // a fresh connection.
        String[] replies = {null, "{\"\":500}", "{\"\":501}", "{}"};
        for (String reply : replies) {
            if (reply != null) server.setHandshakeReply(reply);
            server.getReceived().clear();
            connect();
            // The first frame, of type 1, must carry exactly the JSON that HandshakeFactory
            // builds.
            FrameUtil.Frame first = server.getReceived().get(0);
            assertEquals(1, first.getType());
            assertEquals(HandshakeFactory.createHandshake().toString(), FrameUtil.decodeUtf8(first.getBody()));
            // Two full request round trips still succeed even though isConnected reports false
            // afterwards.
            roundTrip();
            roundTrip();
            assertFalse(client.isConnected());
            // no ack (2) and no heartbeat (3): only the handshake and the requests went out
            for (FrameUtil.Frame f : server.getReceived()) assertTrue(f.getType() == 1 || f.getType() == 4);
            // In no pass did the handshake reply lead to a login callback.
            assertFalse(events.contains("login"));
        }
    }

    @Test
    public void requestsAndPushesReachTheirCallbacks() throws Exception {
        connect();
        List<PacketCodec.Packet> first = new CopyOnWriteArrayList<>();
        List<PacketCodec.Packet> second = new CopyOnWriteArrayList<>();
        List<PacketCodec.Packet> pushes = new CopyOnWriteArrayList<>();
        client.registerPush("p1", pushes::add);
        // r2 is sent before r1 and gets its own reply; each reply must reach the callback of the
        // request it answers.
        client.request("r2", "{\"x\":1}", first::add);
        client.request("r1", "{\"y\":2}", second::add);
        // No handler is registered for p2, so only the p1 push should land in pushes.
        server.push("p2", "{\"n\":6}");
        server.push("p1", "{\"n\":5}");
        await(() -> first.size() == 1 && second.size() == 1 && pushes.size() == 1);

        List<PacketCodec.Packet> sent = server.getRequests();
        assertEquals("r2", sent.get(0).getRoute());
        assertEquals("{\"x\":1}", FrameUtil.decodeUtf8(sent.get(0).getBody()));
        // Every request gets its own id, and the reply carries that id back to the callback.
        assertTrue(sent.get(1).getId() != sent.get(0).getId());
        assertEquals(sent.get(0).getId(), first.get(0).getId());
        assertEquals("r2", first.get(0).getRoute());
        assertEquals(2, first.get(0).getExtras().getInt("b"));
        assertEquals("r1", second.get(0).getRoute());
        assertEquals(1, second.get(0).getExtras().getInt("a"));
        assertEquals("p1", pushes.get(0).getRoute());
        assertEquals(5, pushes.get(0).getExtras().getInt("n"));
        // One more round trip makes sure no later or stray push was delivered to the p1 handler.
        roundTrip();
        assertEquals(1, pushes.size());
    }

    @Test
    public void aPushUnderAnAliasIsNotLostWhileNoAliasesAreKnown() throws Exception {
        List<PacketCodec.Packet> pushes = new CopyOnWriteArrayList<>();
        connect();
        client.registerPush("7", pushes::add);
        // A hand-built type-4 frame carries a push packet whose route is "7", sent straight to
        // every connection.
        server.broadcast(FrameUtil.wrapFrame(4, PacketCodec.encodePacket(0, PacketCodec.TYPE_PUSH, 1, "7",
                FrameUtil.encodeUtf8("{}"))));
        await(() -> pushes.size() == 1);
    }

    @Test
    public void aReplyHandledBeforeRequestReturnsReachesItsCallback() throws Exception {
        List<PacketCodec.Packet> replies = new CopyOnWriteArrayList<>();
        AtomicInteger frames = new AtomicInteger();
        // This subclass counts each incoming frame after it is handled, and it makes
        // sendRequestPacket wait until a second frame has been handled, so the r1 reply is
        // processed before request() can return.
        client = new SocketClient() {
            @Override
            public void onMessage(ByteBuffer message) {
                super.onMessage(message);
                frames.incrementAndGet();
            }

            @Override
            public void sendRequestPacket(int id, String cmd, String json) throws ProtocolException, JSONException, InterruptedException {
                super.sendRequestPacket(id, cmd, json);
                // as when request() runs off the main thread and the reply comes first
                await(() -> frames.get() == 2);
            }
        };
        ConnectionManager.getInstance().connect("ws://127.0.0.1:" + server.getPort(), client);
        // The first incoming frame is awaited here, so the second frame counted is the reply to
        // r1.
        await(() -> frames.get() == 1);
        client.request("r1", "{}", replies::add);
        // The reply was handled while the send was still blocked, yet it reached the callback, so
        // the callback is already in place before the packet goes out.
        assertEquals(1, replies.size());
    }

    @Test
    public void kickCloseErrorAndRecycle() throws Exception {
        connect();
        // The heartbeat frame is sent before the kick, and it must not reach the message listener.
        server.heartbeat("beat");
        server.kick();
        await(() -> events.contains("kick"));
        assertFalse(events.toString(), events.contains("heartbeat beat"));

        server.closeAll(4002, "gone");
        await(() -> events.contains("closed 4002 gone"));
        // Once closed, the manager refuses to send, even a type-3 frame with no body.
        assertFalse(ConnectionManager.getInstance().send(FrameUtil.wrapFrame(3, null)));

        // recycle drops the listeners, and close afterwards leaves the client disconnected.
        client.recycle();
        assertNull(client.getLoginListener());
        client.close();
        assertFalse(client.isConnected());

        int port;
        // A free port is found and then released, so nothing listens there and the connection
        // attempt must end in the error listener.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        events.clear();
        connect(port);
        await(() -> events.contains("error"));
    }
}
