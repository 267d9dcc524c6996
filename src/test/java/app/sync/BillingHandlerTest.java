package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.c_2;
import com.appsflyer.h_2;

import app.codec.FrameUtil;
import app.events2.EventBus;
import app.events2.EventType;
import app.log.BaseLogger;
import app.log.DelegatingLogger;
import app.model.GoodsListResponse;
import app.model.UpdateResponse;
import app.socket.Analytics;
import app.socket.WebSocketClient;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.UserManager;
import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingHandlerTest {

    private final List<String> game = new CopyOnWriteArrayList<>();
    private Activity activity;

    static void set(Class<?> c, String name, Object target, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        h_2.init(RuntimeEnvironment.getApplication());
        Bundle meta = new Bundle();
        meta.putBoolean("game.new_mode", true);
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = meta;
        BillingClient.reset();
        BillingClient.products.put("cost1", new SkuDetails("cost1", "inapp", "Gems", "$1", 1000000, "USD"));
        BillingClient.products.put("rew1", new SkuDetails("rew1", "inapp", "Pack", "$2", 2000000, "USD"));
        set(app.billing.BillingManager.class, "instance", null, null);
        set(BillingHandler.class, "instance", null, null);
        set(EventBus.class, "instance", null, null);
        set(WebSocketClient.class, "instance", null, null);
        set(RemoteConfig.class, "configResponse", RemoteConfig.getInstance(), null);
        set(UserManager.class, "INSTANCE", null, new UserManager());
        TrackingManager.getInstance().config = null;
        DelegatingLogger.getInstance().setDelegate(new BaseLogger() {
            @Override
            protected boolean write(String key, String value) {
                return game.add(value);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHandler.getInstance().register(activity);
        idle();
        app.billing.BillingManager.setProductIds(new String[]{"cost1", "rew1"}, null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    private static int notSent() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebSocketClient")) {
            if (item.msg.startsWith("not sent, no session")) n++;
        }
        return n;
    }

    private static void deliver(String orderId, String sku) throws Exception {
        Purchase p = new Purchase("{\"orderId\":\"" + orderId + "\",\"\":\"" + orderId + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"t-" + orderId + "\",\"purchaseState\":1}", "sig");
        BillingClient.lastClient.deliverPurchases(BillingClient.BillingResponseCode.OK, Collections.singletonList(p));
        idle();
    }

    @Test
    public void readySetsProductsAndSendsTheCatalogueToTheGame() {
        String login = "{\"data\":{\"userId\":\"u1\",\"configData\":{\"itemLists\":{"
                + "\"costs\":[{\"value\":\"cost1\"},{\"value\":\"unknown\"}],\"rewards\":[{\"value\":\"rew1\"}]}}}}";
        UpdateResponse reply = c_2.lc().fromJson(login, UpdateResponse.class);
        UserManager.getInstance().setUserData(reply.data);
        RemoteConfig.getInstance().onResponse(reply);

        EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, Analytics.Phase.READY);
        idle();
        assertEquals(2, game.size());
        assertEquals("[{\"id\":\"cost1\",\"Kz\":\"$1\",\"KA\":\"USD\",\"type\":\"\"}]", game.get(0));
        assertEquals("[{\"id\":\"rew1\",\"Kz\":\"$2\",\"KA\":\"USD\",\"type\":\"\"}]", game.get(1));
    }

    @Test
    public void signedPurchasesWaitWithoutSessionAndAreSentAgainWhenReady() throws Exception {
        deliver("GPA.1", "cost1");
        assertEquals(Collections.singletonList("t-GPA.1"), BillingClient.consumedTokens);
        assertEquals(1, notSent());
        EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, Analytics.Phase.READY);
        assertEquals(2, notSent());
        BillingHandler.getInstance().consumeBillingIapPurchase("GPA.1");
        assertEquals(3, notSent());
    }

    @Test
    public void purchasesGoToTheServerOverTheSession() throws Exception {
        GameServer server = new GameServer(0).startAndWait();
        try {
            WebSocketClient.getInstance().connect("ws://127.0.0.1:" + server.getPort());
            await(() -> WebSocketClient.getInstance().isOpen());
            deliver("GPA.2", "cost1");
            BillingHandler.getInstance().consumeBillingIapPurchase("GPA.2");
            await(() -> server.getRequests().size() == 2);
            String signed = FrameUtil.decodeUtf8(server.getRequests().get(0).getBody());
            assertTrue(signed, signed.contains("\"signature\":\"sig\"")
                    && signed.contains("\"packageName\":\"" + activity.getPackageName() + "\"")
                    && signed.contains("GPA.2"));
            assertEquals("{\"data\":{\"orderId\":\"GPA.2\"}}", FrameUtil.decodeUtf8(server.getRequests().get(1).getBody()));
        } finally {
            WebSocketClient.getInstance().close();
            server.stop(1000);
        }
    }

    @Test
    public void goodsUpdateReportsSubscriptionsAndUnhandledOrders() {
        int future = (int) (System.currentTimeMillis() / 1000) + 3600;
        TrackingManager.getInstance().applyConfig(c_2.lc().fromJson("{\"items\":[{\"id\":\"cost1\",\"icon\":\"o1\"},"
                + "{\"id\":\"s1\",\"validSeconds\":" + future + "}]}", GoodsListResponse.GoodsListState.class), null);
        game.clear();
        EventBus.getInstance().dispatch(EventType.GOODS_UPDATED, null);
        assertEquals("[[{\"id\":\"cost1\",\"orderId\":\"o1\"}], [{\"id\":\"s1\",\"expireTime\":" + future * 1000L + "}]]",
                game.toString());
    }
}
