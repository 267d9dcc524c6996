/*
 * Tests PurchaseManager's glue between billing, the message client and the game side. The list
 * returned by SessionTestSupport.setUp is read as the messages that reached the game. await and
 * idle come from two different SessionTestSupport classes: await polls a condition, and idle
 * drains the main looper. setUp binds an activity, lets billing finish setup and loads cost1 and
 * rew1 before each test.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.socket.SessionTestSupport.await;
import static app.tracking.SessionTestSupport.idle;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import app.billing.BillingManager;
import app.codec.FrameUtil;
import app.tracking.SessionTestSupport;
import eventbus.EventBus;
import eventbus.EventType;
import gameserver.GameServer;
import messaging.MessageClient;
import state.AppState;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private List<String> game;

    @Before
    public void setUp() throws Exception {
        game = SessionTestSupport.setUp(false);
        PurchaseManager.getInstance().bindActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // The first idle completes billing setup, which must happen before the product ids are
        // queried on the next idle.
        idle();
        BillingManager.setProductIds(new String[]{"cost1", "rew1"}, null);
        idle();
    }

    /**
     * Counts entries for one tag at one level whose message starts with the given text, so
     * messages with trailing details still match.
     */
    private static long logged(String tag, int level, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.type == level && l.msg.startsWith(text)).count();
    }

    @Test
    public void configLoadedSendsCatalogueAndExchangeListToTheGame() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reports for the websocket URL.
        GameServer server = new GameServer(0).startAndWait();
        try {
            server.setReply("", "{\"code\":0,\"data\":{\"articles\":[{\"id\":7,\"exchanges\":"
                    + "[{\"key\":\"k\",\"name\":\"n\",\"value\":\"v\"}],\"reward\":{\"count\":2,\"expireTime\":0}}]}}");
            MessageClient.getInstance().connect("ws://127.0.0.1:" + server.getPort());
            await(() -> MessageClient.getInstance().isOpen());
            // The login config lists an unknown cost id with no billing details next to cost1,
            // which has details.
            MessageClient.getInstance().onLogin("{\"data\":{\"userId\":\"u1\",\"configData\":{\"itemLists\":{"
                    + "\"costs\":[{\"value\":\"cost1\"},{\"value\":\"unknown\"}],\"rewards\":[{\"value\":\"rew1\"}]}}}}");
            String exchange = "[{\"id\":7,\"details\":[{\"key\":\"k\",\"name\":\"n\",\"value\":\"v\"}],"
                    + "\"reward\":{\"count\":2,\"expireTime\":0}}]";
            await(() -> game.contains(exchange));
            assertEquals("{\"tags\":[\"\",\"\"]}", FrameUtil.decodeUtf8(server.getRequests().get(0).getBody()));
            // Only cost1 appears in the catalogue sent to the game. The list is printed on failure
            // to show what was sent.
            assertTrue(game.toString(), game.contains("[{\"id\":\"cost1\",\"Kz\":\"$1\",\"KA\":\"USD\",\"type\":\"\"}]"));
            assertEquals(3, game.size());

            // an error reply is logged and nothing reaches the game
            server.setReply("", "{\"code\":3,\"message\":\"no list\"}");
            EventBus.getInstance().publish(EventType.APP_ACTION, AppState.Action.CONFIG_LOADED);
            await(() -> logged("", Log.ERROR, "no list") == 1L);
            idle();
            assertEquals(5, game.size());
        } finally {
            MessageClient.getInstance().close();
            server.stop(1000);
        }
    }

    @Test
    public void signedPurchasesWaitWithoutSessionAndAreSentAgainOnConfigLoaded() throws Exception {
        // purchaseState 1 is PURCHASED in Play Billing, so this purchase is consumed at once.
        Purchase p = new Purchase("{\"orderId\":\"GPA.1\",\"\":\"GPA.1\",\"productId\":\"cost1\","
                + "\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig");
        BillingClient.lastClient.deliverPurchases(BillingClient.BillingResponseCode.OK, Collections.singletonList(p));
        idle();
        assertEquals(Collections.singletonList("t1"), BillingClient.consumedTokens);
        // Without a session, the send after consuming is logged once as not sent.
        assertEquals(1, logged("MessageClient", Log.WARN, "not sent"));
        EventBus.getInstance().publish(EventType.APP_ACTION, AppState.Action.CONFIG_LOADED);
        // CONFIG_LOADED tries the waiting purchase again, adding two more warnings and taking the
        // count from 1 to 3.
        assertEquals(3, logged("MessageClient", Log.WARN, "not sent"));
        PurchaseManager.getInstance().consumeBillingIapPurchase("GPA.1");
        assertEquals(4, logged("MessageClient", Log.WARN, "not sent"));
    }
}
