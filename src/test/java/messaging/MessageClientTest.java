/*
 * Robolectric tests for the singleton message client, talking to a local server from
 * SessionTestSupport. A request is refused until the session is open. A reply reaches both the
 * caller's callback and the event bus. The login reply feeds consent, activity tracking and remote
 * config. Replies arrive on other threads, so the checks poll with await and collect into
 * copy-on-write lists.
 */
package messaging;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.codec.FrameUtil;
import app.log.ActivityTracker;
import app.remote.ConsentManager;
import app.socket.SessionTestSupport;
import app.sync.SessionClock;
import app.tracking.RemoteConfig;
import eventbus.EventBus;
import eventbus.EventType;
import model2.StringPair;
import packet.TagRequest;
import state.AppState;

@RunWith(RobolectricTestRunner.class)
public class MessageClientTest extends SessionTestSupport {
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    /**
     * Waits until the session is open and the server has its first frame, then subscribes one
     * listener per event type, so events raised during connect stay out of seen.
     */
    private MessageClient connect(String reply) throws Exception {
        String url = startServer(reply);
        MessageClient client = MessageClient.getInstance();
        client.connect(url);
        await(() -> client.isOpen() && !server.getReceived().isEmpty());
        for (EventType t : EventType.values()) EventBus.getInstance().subscribe((type, arg) -> seen.add(arg), t);
        return client;
    }

    @Test
    public void requestsOnlyOnTheOpenSessionAndPublishesReplies() throws Exception {
        MessageClient client = MessageClient.getInstance();
        // Before any connect the client refuses the request and returns false.
        assertFalse(client.request("", new TagRequest(), null));
        String reply = "{\"code\":0,\"data\":{\"time\":1700000000}}";
        connect(reply);
        assertEquals(1, server.getReceived().get(0).getType()); // the handshake went first

        List<StringPair> answered = new CopyOnWriteArrayList<>();
        assertTrue(client.requestJson("", "{\"q\":1}", answered::add));
        // The reply comes back on another thread; both the bus and the callback must see it.
        await(() -> seen.size() == 1 && answered.size() == 1);
        assertEquals("{\"q\":1}", FrameUtil.decodeUtf8(server.getRequests().get(0).getBody()));
        // The same pair goes to both: keyText carries the raw reply and valueText is empty.
        assertEquals(answered.get(0), seen.get(0));
        assertEquals(reply, answered.get(0).keyText);
        assertEquals("", answered.get(0).valueText);
        // The server time 1700000000 is in seconds; the clock reports it in milliseconds,
        // 1700000000000, allowing 5000 ms of drift.
        assertEquals(1700000000000L, SessionClock.getInstance().getElapsedTime(), 5000);

        server.closeAll(1000, "bye");
        await(() -> !client.isOpen());
        // Once the server closes with code 1000 and the client notices, requests are refused
        // again.
        assertFalse(client.requestJson("", "{}", null));
    }

    @Test
    public void loginReplyFeedsTheOldManagersAndLoadsTheConfig() throws Exception {
        ActivityTracker.getInstance().enabled = true;
        connect("{\"code\":0,\"data\":{\"consent\":{\"enabled\":true},"
                + "\"configData\":{\"funcSwitches\":{\"a\":1}}}}");
        // onHandshake is called again by hand; the test then waits for two events, the second
        // CONFIG_LOADED, and reads the login body from the first request the server got.
        MessageClient.getInstance().onHandshake();
        await(() -> seen.size() == 2);
        JSONObject login = new JSONObject(FrameUtil.decodeUtf8(server.getRequests().get(0).getBody()));
        assertEquals(application.getPackageName(), login.getString("packageName"));
        assertEquals(AppState.Action.CONFIG_LOADED, seen.get(1));
        assertTrue(ConsentManager.getInstance().isConsentGranted());
        // toGame comes from the support class and records what was passed to the game: here the
        // consent flag as text.
        assertEquals(asList("true"), toGame); // the consent went to the game
        assertTrue(RemoteConfig.getInstance().getEnableFunc("a"));

        seen.clear();
        // A reply with code 500 publishes no event.
        MessageClient.getInstance().onLogin("{\"code\":500}");
        assertTrue(seen.isEmpty());
    }
}
