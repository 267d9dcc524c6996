/*
 * Drives BillingManager against a BillingClient whose static fields the tests set and read:
 * products, setup code, last client, connection count and token lists. Main-looper work runs only
 * when idle() drains it, so assertions placed before idle() see the state before any billing
 * callback. Static state on BillingManager, BillingClient and Attribution outlives a single test,
 * so setUp clears it each time. The listener keeps purchases and lifecycle events in two lists
 * that the assertions compare against.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.Attribution;

import common.DebugLog;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingManagerTest {
    private static final int OK = BillingClient.BillingResponseCode.OK;

    private Activity activity;
    /**
     * Each entry is prefixed with "json:" or "signed:" so a test can tell which listener callback
     * reported the purchase.
     */
    private final List<String> bought = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final PurchaseListener listener = new PurchaseListener() {
        @Override
        public void onPurchaseJson(String json) {
            bought.add("json:" + json);
        }

        @Override
        public void onPurchaseSigned(String signedData, String signature) {
            bought.add("signed:" + signedData + "|" + signature);
        }

        @Override
        public void onInitComplete() {
            events.add("init");
        }

        @Override
        public void onErrorCode(int code) {
            events.add("error:" + code);
        }
    };

    /**
     * Registers two products of different types and currencies: gem is INAPP at 1990000 micros in
     * USD, and vip is SUBS in EUR. Later tests rely on these to pick consume or acknowledge.
     */
    @Before
    public void setUp() {
        BillingClient.reset();
        BillingManager.instance = null;
        Attribution.purchases.clear();
        DebugLog.setDebugEnabled(false);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        BillingClient.products.put("gem", new SkuDetails("gem", BillingClient.SkuType.INAPP, "Gems", "$1.99", 1990000L, "USD"));
        BillingClient.products.put("vip", new SkuDetails("vip", BillingClient.SkuType.SUBS, "VIP", "$4.99", 4990000L, "EUR"));
    }

    /**
     * Drains the looper after init so the setup callback has already run when the instance is
     * returned.
     */
    private BillingManager start() {
        BillingManager.init(activity, listener);
        idle();
        return BillingManager.instance;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tokens are reused as order id and signature suffix. For example, purchase("gem", "t1",
     * PURCHASED) has orderId GPA.t1 and signature sig-t1.
     */
    private static Purchase purchase(String sku, String token, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "sig-" + token);
    }

    @Test
    public void connectKeepsTheSetupResultAndLoadsTheProductsAlreadyGiven() {
        BillingManager.setProductIds(new String[]{"gem"}, new String[]{"vip"});
        BillingManager.init(activity, listener);
        // The setup callback is queued but has not run yet, so the stored code is still NOT_SET.
        assertEquals(BillingManager.NOT_SET, BillingManager.instance.getSetupResponseCode());
        assertFalse(BillingManager.isBillingInitSuccess());

        idle();
        assertEquals(OK, BillingManager.instance.getSetupResponseCode());
        assertTrue(BillingManager.isBillingInitSuccess());
        assertEquals(Collections.singletonList("init"), events);
        // vip was given before init, yet its price appears after setup, so ids set early are
        // queried once the connection is made.
        assertEquals("$4.99", BillingManager.getProductPrice("vip"));
    }

    @Test
    public void failedSetupIsKeptAndTheNextCallConnectsAgain() {
        // A non-OK setup code must be kept as the result rather than treated as a connected
        // client.
        BillingClient.setupResponseCode = 3;
        BillingManager manager = start();
        assertEquals(3, manager.getSetupResponseCode());
        assertFalse(BillingManager.isBillingInitSuccess());

        BillingClient.setupResponseCode = OK;
        // This call follows a failed setup, so it connects again first. It can succeed because the
        // setup code has been switched back to OK.
        BillingManager.setProductIds(new String[]{"gem"}, null);
        idle();
        assertTrue(BillingManager.isBillingInitSuccess());
        assertEquals("$1.99", BillingManager.getProductPrice("gem"));
    }

    @Test
    public void lostConnectionIsMadeAgainBeforeTheNextCall() {
        BillingManager manager = start();
        // After the drop, consumePurchase must reconnect first. That makes the connection count 2,
        // the first connect plus this one, and the consume waits for the looper.
        BillingClient.lastClient.dropConnection();
        manager.consumePurchase("t6", "gem");
        assertEquals(2, BillingClient.connectionCount);
        assertTrue(BillingClient.consumedTokens.isEmpty());

        idle();
        assertEquals(Collections.singletonList("t6"), BillingClient.consumedTokens);
    }

    @Test
    public void productDetailsAreCachedAndUnknownProductsGiveEmptyValues() {
        BillingManager manager = start();
        // Events are cleared so the next assertion shows that loading products reports
        // onInitComplete once more.
        events.clear();
        BillingManager.setProductIds(new String[]{"gem", "nope"}, new String[]{"vip"});
        idle();
        assertEquals(Collections.singletonList("init"), events);
        assertEquals("$1.99", manager.getPrice("gem"));
        assertEquals("Gems", manager.getTitle("gem"));
        assertEquals(1990000L, manager.getPriceAmountMicros("gem"));
        assertEquals("USD", manager.getPriceCurrencyCode("gem"));
        assertEquals("gem", manager.getSkuDetails("gem").getSku());
        assertEquals("$4.99", BillingManager.getProductPrice("vip"));
        assertEquals("EUR", BillingManager.getProductCurrency("vip"));

        // An id with no cached details gives empty strings, 0 micros and null details rather than
        // throwing.
        assertEquals("", manager.getPrice("nope"));
        assertEquals("", manager.getTitle("nope"));
        assertEquals(0L, manager.getPriceAmountMicros("nope"));
        assertEquals("", manager.getPriceCurrencyCode("nope"));
        assertNull(manager.getSkuDetails("nope"));
        assertEquals("", BillingManager.getProductCurrency("nope"));
    }

    @Test
    public void purchaseLaunchesAFlowForAKnownProductAfterSetupAndNothingIsPaid() {
        BillingManager.setProductIds(new String[]{"gem"}, null);
        BillingManager.init(activity, listener);
        BillingManager manager = BillingManager.instance;
        // Setup has not completed before idle(), so no flow may be launched even with known
        // details.
        assertFalse(manager.launchBillingFlow(BillingClient.products.get("gem")));

        idle();
        assertFalse(manager.purchase("nope"));
        assertTrue(BillingLauncher.launchBillingFlow("gem"));
        // An old sku with a token asks for a replacement flow. With an empty token, as on the next
        // line, the launched flow carries no old sku at all.
        assertTrue(manager.purchaseWithIds("gem", "old", "oldToken"));
        assertTrue(manager.purchaseWithIds("gem", "old", ""));
        idle();

        List<BillingFlowParams> flows = BillingClient.launchedFlows;
        assertEquals(3, flows.size());
        assertEquals("gem", flows.get(0).skuDetails.getSku());
        assertNull(flows.get(0).oldSku);
        assertEquals(Arrays.asList("old", "oldToken"), Arrays.asList(flows.get(1).oldSku, flows.get(1).oldPurchaseToken));
        assertNull(flows.get(2).oldSku);
        // Launching a flow only records params; nothing is reported or consumed until purchases
        // are delivered.
        assertTrue(bought.isEmpty());
        assertTrue(BillingClient.consumedTokens.isEmpty());
    }

    @Test
    public void handedInPurchasesAreConsumedOrAcknowledgedAndReported() throws JSONException {
        start();
        BillingManager.setProductIds(new String[]{"gem"}, null);
        idle();
        Purchase gem = purchase("gem", "t1", Purchase.PurchaseState.PURCHASED);
        // without cached details the sku rule takes it as a subscription
        Purchase pass = purchase("pass", "t2", Purchase.PurchaseState.PURCHASED);
        // The purchases arrive as one OK update. gem has cached INAPP details and pass has none.
        BillingClient.lastClient.deliverPurchases(OK, Arrays.asList(gem, pass));
        idle();

        assertEquals(Collections.singletonList("t1"), BillingClient.consumedTokens);
        assertEquals(Collections.singletonList("t2"), BillingClient.acknowledgedTokens);
        // The consumed gem is reported through the signed callback and the acknowledged pass
        // through the JSON callback, in delivery order.
        assertEquals(Arrays.asList("signed:" + gem.kA() + "|sig-t1", "json:" + pass.kA()), bought);
        assertEquals(1, Attribution.purchases.size());
        // Element 0 is skipped. The price is 1990000 micros divided by 1000000, giving 1.99,
        // followed by the currency and the order id. Only the consumed gem is sent to Attribution.
        assertEquals(Arrays.<Object>asList(1.99, "USD", "GPA.t1"), Arrays.asList(Attribution.purchases.get(0)).subList(1, 4));
    }

    @Test
    public void pendingIsLeftAloneCancelShowsAToastOtherCodesAreLogged() throws JSONException {
        // Debug logging is turned on so the DEVELOPER_ERROR code is written to the log and can be
        // found below.
        DebugLog.setDebugEnabled(true);
        start();
        BillingClient client = BillingClient.lastClient;
        client.deliverPurchases(OK, Collections.singletonList(purchase("gem", "t3", Purchase.PurchaseState.PENDING)));
        client.deliverPurchases(BillingClient.BillingResponseCode.USER_CANCELED, null);
        client.deliverPurchases(BillingClient.BillingResponseCode.DEVELOPER_ERROR, null);
        idle();

        assertTrue(BillingClient.consumedTokens.isEmpty());
        assertTrue(BillingClient.acknowledgedTokens.isEmpty());
        assertTrue(bought.isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
        // USER_CANCELED is 1 and DEVELOPER_ERROR is 5 in Play Billing. Both reach onErrorCode,
        // while only the cancel shows a toast.
        assertTrue(events.containsAll(Arrays.asList("error:1", "error:5")));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.DEBUG && item.msg.equals("5");
        }
        assertTrue(logged);
    }

    @Test
    public void consumePurchaseSendsOneConsumePerToken() {
        BillingManager manager = start();
        // The repeated token t4 must produce one consume call, so the list holds t4 once, before
        // t5.
        manager.consumePurchase("t4", "gem");
        manager.consumePurchase("t4", "gem");
        manager.consumePurchase("t5", "gem");
        idle();
        assertEquals(Arrays.asList("t4", "t5"), BillingClient.consumedTokens);
    }

    @Test
    public void purchaseHistoryIsFedThroughTheUpdatePath() throws JSONException {
        BillingManager manager = start();
        BillingManager.setProductIds(new String[]{"gem"}, null);
        idle();
        Purchase gem = purchase("gem", "t7", Purchase.PurchaseState.PURCHASED);
        Purchase vip = purchase("vip", "t8", Purchase.PurchaseState.PURCHASED);
        BillingClient.lastClient.deliverPurchases(OK, Arrays.asList(gem, vip));
        idle();
        // Earlier deliveries are cleared so only the history queries below add entries.
        BillingClient.consumedTokens.clear();
        BillingClient.acknowledgedTokens.clear();
        bought.clear();

        // The INAPP history gives back gem, which is consumed and reported the same way as a
        // delivered purchase.
        manager.queryPurchasesAsync(BillingClient.SkuType.INAPP);
        idle();
        assertEquals(Collections.singletonList("t7"), BillingClient.consumedTokens);
        assertEquals(Collections.singletonList("signed:" + gem.kA() + "|sig-t7"), bought);

        manager.queryPurchasesAsync(BillingClient.SkuType.SUBS);
        idle();
        assertEquals(Collections.singletonList("t8"), BillingClient.acknowledgedTokens);
        // Index 1 because the INAPP query above already added the gem entry at index 0.
        assertEquals("json:" + vip.kA(), bought.get(1));
    }

    @Test
    public void destroyEndsTheConnectionAndTheNextInitMakesANewManager() {
        BillingManager first = start();
        // A second init, even with another activity, keeps the existing manager.
        BillingManager.init(Robolectric.buildActivity(Activity.class).create().get(), listener);
        assertSame(first, BillingManager.instance);
        BillingClient client = BillingClient.lastClient;

        // Destroying an activity other than the one the manager was started with leaves the
        // connection open.
        BillingLifecycle.onDestroyed(Robolectric.buildActivity(Activity.class).create().get());
        assertTrue(client.isReady());
        BillingLifecycle.onDestroyed(activity);
        assertFalse(client.isReady());
        assertFalse(BillingManager.isBillingInitSuccess());
        assertFalse(BillingLauncher.launchBillingFlow("gem"));

        // After destroy, init builds a fresh manager that connects again.
        BillingManager.init(activity, listener);
        idle();
        assertNotSame(first, BillingManager.instance);
        assertTrue(BillingManager.isBillingInitSuccess());
    }
}
