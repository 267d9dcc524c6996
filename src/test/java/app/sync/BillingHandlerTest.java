/*
 * Drives BillingHandler through the event bus, the test BillingClient and a local GameServer, then
 * checks what it sends to the game and to the server. setUp resets the shared singletons through
 * SessionTestSupport, keeps the list that records every value written to the game, registers the
 * handler with a started activity and sets the product ids. The main looper is idled after each
 * step so that work they post has run before the test starts. The tests then fire phase or goods
 * events, or deliver a purchase, and compare the game's messages or the requests the server
 * received.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.socket.SessionTestSupport.await;
import static app.tracking.SessionTestSupport.idle;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.GsonHolder;

import app.codec.FrameUtil;
import app.events2.EventBus;
import app.events2.EventType;
import app.model.GoodsListResponse;
import app.model.UpdateResponse;
import app.socket.LoginFlow;
import app.socket.WebSocketClient;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.SessionTestSupport;
import app.tracking.UserManager;
import gameserver.GameServer;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHandlerTest {

    private List<String> game;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        game = SessionTestSupport.setUp(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHandler.getInstance().register(activity);
        idle();
        // Product ids are set only after register, and each step is followed by idle() so that
        // anything it posts to the main thread has finished.
        app.billing.BillingManager.setProductIds(new String[]{"cost1", "rew1"}, null);
        idle();
    }

    @Test
    public void readySetsProductsAndSendsTheCatalogueToTheGame() {
        // The config lists cost1 and unknown as costs and rew1 as a reward; only cost1 and rew1
        // are in the BillingClient catalogue, and the test expects unknown to be left out.
        String login = "{\"data\":{\"userId\":\"u1\",\"configData\":{\"itemLists\":{"
                + "\"costs\":[{\"value\":\"cost1\"},{\"value\":\"unknown\"}],\"rewards\":[{\"value\":\"rew1\"}]}}}}";
        UpdateResponse reply = GsonHolder.gson().fromJson(login, UpdateResponse.class);
        UserManager.getInstance().setUserData(reply.data);
        RemoteConfig.getInstance().onResponse(reply);

        EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, LoginFlow.Phase.READY);
        idle();
        // There is one message per list: cost1 with its $1 price and USD, then rew1 with $2, each
        // with an empty type.
        assertEquals(2, game.size());
        assertEquals("[{\"id\":\"cost1\",\"Kz\":\"$1\",\"KA\":\"USD\",\"type\":\"\"}]", game.get(0));
        assertEquals("[{\"id\":\"rew1\",\"Kz\":\"$2\",\"KA\":\"USD\",\"type\":\"\"}]", game.get(1));
    }

    @Test
    public void purchasesGoToTheServerOverTheSession() throws Exception {
        GameServer server = new GameServer(0).startAndWait();
        try {
            WebSocketClient.getInstance().connect("ws://127.0.0.1:" + server.getPort());
            await(() -> WebSocketClient.getInstance().isOpen());
            Purchase p = new Purchase("{\"orderId\":\"GPA.2\",\"\":\"GPA.2\",\"productId\":\"cost1\",\"purchaseState\":1}", "sig");
            BillingClient.lastClient.deliverPurchases(BillingClient.BillingResponseCode.OK, Collections.singletonList(p));
            idle();
            BillingHandler.getInstance().consumeBillingIapPurchase("GPA.2");
            // Two requests are expected: the signed purchase first, then the consume that carries
            // only the order id.
            await(() -> server.getRequests().size() == 2);
            String signed = FrameUtil.decodeUtf8(server.getRequests().get(0).getBody());
            // The first request must carry the signature, the app's package name and the order id.
            assertTrue(signed, signed.contains("\"signature\":\"sig\"")
                    && signed.contains("\"packageName\":\"" + activity.getPackageName() + "\"")
                    && signed.contains("GPA.2"));
            assertEquals("{\"data\":{\"orderId\":\"GPA.2\"}}", FrameUtil.decodeUtf8(server.getRequests().get(1).getBody()));
            // still unacknowledged: sent again when the session is ready
            EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, LoginFlow.Phase.READY);
            // The third request must have the same body as the first.
            await(() -> server.getRequests().size() == 3);
            assertEquals(signed, FrameUtil.decodeUtf8(server.getRequests().get(2).getBody()));
        } finally {
            // Closing the singleton client and stopping the server in finally keeps a failed
            // assertion from leaving a socket open for the next test.
            WebSocketClient.getInstance().close();
            server.stop(1000);
        }
    }

    @Test
    public void goodsUpdateReportsSubscriptionsAndUnhandledOrders() {
        // validSeconds is an epoch time in seconds, one hour ahead; the game is expected to get it
        // in milliseconds as expireTime, hence future * 1000L.
        int future = (int) (System.currentTimeMillis() / 1000) + 3600;
        TrackingManager.getInstance().applyConfig(GsonHolder.gson().fromJson("{\"items\":[{\"id\":\"cost1\",\"icon\":\"o1\"},"
                + "{\"id\":\"s1\",\"validSeconds\":" + future + "}]}", GoodsListResponse.GoodsListState.class), null);
        game.clear();
        EventBus.getInstance().dispatch(EventType.GOODS_UPDATED, null);
        // Two messages are expected: the item with an icon is reported with that icon as its
        // orderId, and the item with a future validSeconds is reported with its expiry.
        assertEquals("[[{\"id\":\"cost1\",\"orderId\":\"o1\"}], [{\"id\":\"s1\",\"expireTime\":" + future * 1000L + "}]]",
                game.toString());
    }
}
