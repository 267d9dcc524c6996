/*
 * Tests GameServerClient over a real WebSocket to a local GameServer: the handshake frame, request
 * ids and their replies, pushes routed by name, and how kicks, closes and errors reach the
 * listeners. setUp starts the server on a free port with fixed replies for routes r1 and r2.
 * connect() builds a client whose listeners all record into events, then waits until the server
 * has a new frame. The client works on its own threads, so tests wait on conditions with await and
 * use roundTrip as a barrier before checking what was sent or handled.
 */
package app.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.socket.SessionTestSupport.await;

import app.codec.FrameUtil;
import app.codec.PacketCodec;

import exception.ProtocolException;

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
public class GameServerClientTest {

    private GameServer server;
    private GameServerClient client;
    /**
     * A thread-safe list, because listeners add to it from the client's threads while the test
     * reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0).startAndWait();
        server.setReply("r1", "{\"a\":1}");
        server.setReply("r2", "{\"b\":2}");
    }

    @After
    public void tearDown() throws Exception {
        // client is still null if a test failed before creating one.
        if (client != null) client.close();
        server.stop(1000);
    }

    private GameServerClient connect() throws Exception {
        client = new GameServerClient("ws://127.0.0.1:" + server.getPort());
        client.setConnectListener((c, handshake) -> events.add("connected"));
        client.setServerEventListener(() -> events.add("kick"));
        client.setDisconnectListener((code, reason) -> events.add("closed " + code + " " + reason));
        client.setErrorListener(error -> events.add("error"));
        client.setMessageListener(data -> events.add("heartbeat " + data));
        // Counting received frames before connect lets the wait end on this connection's first
        // frame, even when earlier connections left frames behind.
        int before = server.getReceived().size();
        client.connect();
        await(() -> server.getReceived().size() > before);
        return client;
    }

    /** One request and its reply; frames the client sent before it have reached the server. */
    private void roundTrip() throws InterruptedException {
        List<PacketCodec.Packet> replies = new CopyOnWriteArrayList<>();
        client.request("r1", "{}", replies::add);
        await(() -> !replies.isEmpty());
    }

    private int framesOfType(int type) {
        int n = 0;
        for (FrameUtil.Frame f : server.getReceived()) if (f.getType() == type) n++;
        return n;
    }

    @Test
    public void handshakeIsSentAndStopsAtTheReply() throws Exception {
        // the default reply holds the OK code under the code key; the settings are read under the
        // same (hidden, empty) key, so the reply cannot hold both: no ack, not connected
        String[] replies = {null, "{\"\":500}", "{\"\":501}", "{}"};
        // A null entry keeps the server's default handshake reply, so the first pass runs without
        // changing it.
        for (String reply : replies) {
            if (reply != null) server.setHandshakeReply(reply);
            server.getReceived().clear();
            connect();
            FrameUtil.Frame first = server.getReceived().get(0);
            // The first frame must have type 1 and carry exactly the handshake JSON.
            assertEquals(1, first.getType());
            assertEquals(HandshakeFactory.createHandshake().toString(), FrameUtil.decodeUtf8(first.getBody()));
            roundTrip();
            // Two round trips give the client time to answer the handshake; even so, no frame of
            // type 2 or 3 is expected and the connect listener must not fire.
            roundTrip();
            assertFalse(client.isConnected());
            assertEquals(0, framesOfType(2));
            assertEquals(0, framesOfType(3));
            assertFalse(events.contains("connected"));
            // Closing here lets the next pass connect from scratch.
            client.close();
        }
    }

    @Test
    public void requestRepliesReachTheirCallbacksById() throws Exception {
        connect();
        List<PacketCodec.Packet> first = new CopyOnWriteArrayList<>();
        List<PacketCodec.Packet> second = new CopyOnWriteArrayList<>();
        // The requests go out as r2 then r1, and each reply is matched to its callback by id
        // rather than by order.
        client.request("r2", "{\"x\":1}", first::add);
        client.request("r1", "{\"y\":2}", second::add);
        await(() -> first.size() == 1 && second.size() == 1);

        List<PacketCodec.Packet> sent = server.getRequests();
        assertEquals(2, sent.size());
        assertEquals("r2", sent.get(0).getRoute());
        assertEquals(PacketCodec.TYPE_REQUEST, sent.get(0).getType());
        assertEquals("{\"x\":1}", FrameUtil.decodeUtf8(sent.get(0).getBody()));
        // Ids are positive and differ between requests.
        assertTrue(sent.get(0).getId() > 0);
        assertTrue(sent.get(1).getId() != sent.get(0).getId());

        assertEquals(sent.get(0).getId(), first.get(0).getId());
        assertEquals("r2", first.get(0).getRoute());
        // Each reply's extras hold the fixed JSON for its route: b=2 for r2 and a=1 for r1.
        assertEquals(2, first.get(0).getExtras().getInt("b"));
        assertEquals("r1", second.get(0).getRoute());
        assertEquals(1, second.get(0).getExtras().getInt("a"));

        // a route the server has no reply for leaves its callback waiting; later replies still arrive
        List<PacketCodec.Packet> none = new CopyOnWriteArrayList<>();
        client.request("unanswered", "{}", none::add);
        roundTrip();
        assertTrue(none.isEmpty());
    }

    @Test
    public void pushesReachTheHandlerOfTheirRoute() throws Exception {
        List<PacketCodec.Packet> pushes = new CopyOnWriteArrayList<>();
        connect();
        // The handler is added after connect; p2 has no handler, so nothing records it.
        client.addHandler("p1", pushes::add);
        server.push("p1", "{\"n\":5}");
        server.push("p2", "{\"n\":6}");
        // The round-trip reply comes after both pushes, so by the time it arrives both pushes have
        // been handled.
        roundTrip();
        assertEquals(1, pushes.size());
        assertEquals("p1", pushes.get(0).getRoute());
        assertEquals(PacketCodec.TYPE_PUSH, pushes.get(0).getType());
        assertEquals(5, pushes.get(0).getExtras().getInt("n"));
    }

    @Test
    public void aPushUnderAnAliasIsNotLostWhileNoAliasesAreKnown() throws Exception {
        List<PacketCodec.Packet> pushes = new CopyOnWriteArrayList<>();
        connect();
        client.addHandler("7", pushes::add);
        // The push frame is built by hand so that its route field is "7", the same name the
        // handler was registered under.
        server.broadcast(FrameUtil.wrapFrame(4, PacketCodec.encodePacket(0, PacketCodec.TYPE_PUSH, 1, "7",
                FrameUtil.encodeUtf8("{}"))));
        await(() -> pushes.size() == 1);
    }

    @Test
    public void aReplyHandledBeforeRequestReturnsReachesItsCallback() throws Exception {
        List<PacketCodec.Packet> replies = new CopyOnWriteArrayList<>();
        AtomicInteger frames = new AtomicInteger();
        // This subclass counts handled frames and holds sendRequest until a second frame, the r1
        // reply, has been handled.
        client = new GameServerClient("ws://127.0.0.1:" + server.getPort()) {
            @Override
            public void onMessage(ByteBuffer bytes) {
                super.onMessage(bytes);
                frames.incrementAndGet();
            }

            @Override
            public void sendRequest(int id, String route, String json) throws ProtocolException, JSONException, InterruptedException {
                super.sendRequest(id, route, json);
                // as when request() runs off the main thread and the reply comes first
                await(() -> frames.get() == 2);
            }
        };
        client.connect();
        // Frame 1 is the server's handshake reply, and the r1 reply will be frame 2.
        await(() -> frames.get() == 1);
        client.request("r1", "{}", replies::add);
        // The callback has already run when request returns, so a reply that came in before
        // request finished is still matched.
        assertEquals(1, replies.size());
    }

    @Test
    public void kickCloseAndHeartbeatReachTheListeners() throws Exception {
        connect();
        // no heartbeat interval is known (the handshake stops before it), so heartbeats are ignored
        server.heartbeat("beat");
        server.kick();
        await(() -> events.contains("kick"));
        assertFalse(events.toString(), events.contains("heartbeat beat"));

        server.closeAll(4001, "bye");
        await(() -> events.contains("closed 4001 bye"));

        // closing on the client's side
        connect();
        client.close();
        await(() -> events.size() > 2);
        // The events so far are kick and then closed 4001 bye, so the third event is the
        // client-side close: code 1000 with an empty reason.
        assertEquals("closed 1000 ", events.get(2));
    }

    @Test
    public void aRequestOnAClosedSocketReachesTheErrorListener() throws Exception {
        connect();
        server.closeAll(4001, "bye");
        await(() -> events.contains("closed 4001 bye"));
        client.request("r1", "{}", packet -> events.add("reply"));
        // The error is already recorded when request returns, and the reply callback never runs.
        assertTrue(events.toString(), events.contains("error"));
    }

    @Test
    public void connectionErrorReachesTheErrorListener() throws Exception {
        int port;
        // Opening and then closing a ServerSocket on port 0 gives a port with no listener, so the
        // connect attempt fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        client = new GameServerClient("ws://127.0.0.1:" + port);
        client.setErrorListener(error -> events.add("error " + error));
        client.connect();
        await(() -> !events.isEmpty());
        // The error listener must be the first to report, with its error prefix.
        assertTrue(events.get(0), events.get(0).startsWith("error "));
        assertFalse(client.isConnected());
    }
}
