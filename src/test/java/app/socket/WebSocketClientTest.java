/*
 * Tests the WebSocketClient singleton against a local GameServer, using the resets and helpers of
 * SessionTestSupport. connect starts a server whose every route gets one reply, opens the client,
 * waits until it is open and the handshake has arrived, and then listens to every EventType,
 * recording each event argument in seen. The first test covers refusing to send with no open
 * session, delivery of replies, and the server time reaching SessionClock. The second follows a
 * login reply into the user, tracking and logger state and then the goods list.
 */
package app.socket;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backend.IapPurchase;
import app.codec.FrameUtil;
import app.codec.PacketCodec;
import app.events2.EventBus;
import app.events2.EventType;
import app.model.GoodsListResponse;
import app.sync.SessionClock;
import app.tracking.TrackingManager;
import app.tracking.UserManager;
import protocol.ReplyMessage;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest extends SessionTestSupport {
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    private WebSocketClient connect(String reply) throws Exception {
        String url = startServer(reply);
        WebSocketClient client = WebSocketClient.getInstance();
        client.connect(url);
        await(() -> client.isOpen() && !server.getReceived().isEmpty());
        // Listeners are added only after opening, so events raised while connecting are not
        // recorded.
        for (EventType t : EventType.values()) EventBus.getInstance().addListener((type, arg) -> seen.add(arg), t);
        return client;
    }

    @Test
    public void sendsOnlyOnTheOpenSessionAndPublishesReplies() throws Exception {
        IapPurchase packet = new IapPurchase();
        packet.data.orderId = "o1";
        WebSocketClient client = WebSocketClient.getInstance();
        // No session is open yet, so send refuses.
        assertFalse(client.send(packet));
        String reply = "{\"code\":0,\"data\":{\"time\":1700000000}}";
        connect(reply);
        assertEquals(1, server.getReceived().get(0).getType()); // the handshake went first

        List<PacketCodec.Packet> answered = new CopyOnWriteArrayList<>();
        assertTrue(client.send(packet));
        assertTrue(client.request("", "{\"q\":1}", answered::add));
        // Waits until two published events and the request's own callback have arrived.
        await(() -> seen.size() == 2 && answered.size() == 1);
        // The first request body is the packet serialised to JSON, with only data.orderId set.
        assertEquals("{\"data\":{\"orderId\":\"o1\"}}", FrameUtil.decodeUtf8(server.getRequests().get(0).getBody()));
        ReplyMessage message = (ReplyMessage) seen.get(0);
        assertEquals("", message.type);
        assertEquals(reply, message.body);
        assertEquals(reply, answered.get(0).getExtras().toString());
        // The reply time 1700000000 is in seconds; × 1000 it gives 1700000000000 ms, checked
        // within 5000 ms.
        assertEquals(1700000000000L, SessionClock.getInstance().getElapsedTime(), 5000);

        server.closeAll(1000, "bye");
        // The close comes from the server side with code 1000.
        await(() -> !client.isOpen());
        // After the close, send refuses again.
        assertFalse(client.send(packet));
    }

    @Test
    public void loginReplyReachesTheManagersThenTheGoodsListIsApplied() throws Exception {
        // firstLaunch is set to null, so checkFirstLaunch runs as if on a first launch.
        staticField(app.events.SdkFacade.class, "firstLaunch").set(null, null);
        app.events.SdkFacade.getInstance().checkFirstLaunch(); // a first launch stores its flag beside the user's values
        // every route is the same hidden name, so one reply answers both the login and the goods list
        connect("{\"code\":0,\"data\":{\"userId\":\"u7\",\"channel\":\"ch7\",\"goodsState\":{\"hasMore\":true,\"progress\":30},"
                + "\"state\":{\"progress\":30,\"items\":[{\"id\":\"g1\",\"count\":2}]}}}");
        // Starts the login, whose reply goes on to request the goods list; four published events
        // are expected.
        LoginFlow.getInstance().onHandshake();
        await(() -> seen.size() == 4);
        JSONObject login = new JSONObject(FrameUtil.decodeUtf8(server.getRequests().get(0).getBody()));
        // The login request carries the app's package name.
        assertEquals(application.getPackageName(), login.getString("packageName"));

        assertEquals("u7", UserManager.getInstance().getUid());
        // progress 30 in the reply becomes a sample percent of 30.
        assertEquals(30f, TrackingManager.getInstance().getSamplePercent(), 0);
        assertEquals(asList("true"), toGame); // the tracking flag changed
        // The second event is the READY phase and the fourth is the goods data.
        assertEquals(LoginFlow.Phase.READY, seen.get(1));
        GoodsListResponse.GoodsListData goods = (GoodsListResponse.GoodsListData) seen.get(3);
        assertEquals("g1", goods.state.items.get(0).id);
        // The very object that was published is stored as the global config.
        assertEquals(goods, TrackingManager.getInstance().getGlobalConfig());

        // a reply without data changes nothing
        seen.clear();
        // These are called directly, without the server: a non-zero code and an empty object
        // publish nothing.
        LoginFlow.getInstance().onLogin("{\"code\":500}");
        LoginFlow.getInstance().onGoodsList("{}");
        assertTrue(seen.isEmpty());
    }
}
