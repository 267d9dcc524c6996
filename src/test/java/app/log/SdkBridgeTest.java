/*
 * Launches the real MainActivity from the manifest's launch intent against a local GameServer and
 * checks that the game's static SdkBridge calls reach analytics, ads, billing and the socket
 * session. launch starts the server on the port of the URL kept in meta-data and clears the
 * scripts and callbacks recorded by the engine bridges. It also resets tracker and first-launch
 * state, so each test starts like a fresh launch. start builds the activity and waits until the
 * server has received a first packet. Results come back as scripts passed to
 * Cocos2dxJavascriptJavaBridge, which engineGot searches, or as callbacks recorded by
 * ExportJavaFunction, whose latest value lastCallback reads.
 */
package app.log;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.game.GameApplication;
import com.android.game.MainActivity;
import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.appsflyer.ErrorReporter;
import com.appsflyer.MediationConsole;
import com.adfly.sdk.interactive.InteractiveAdView;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ads.InterstitialAdManager;
import app.billing.BillingManager;
import app.codec.PacketCodec;
import app.events.SdkFacade;
import app.socket.WebSocketClient;
import app.support.ContextHolder;
import app.support.SpStore;
import gameserver.GameServer;
import layaair.game.browser.ExportJavaFunction;
import messaging.MessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls through SdkBridge, on the app launched from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    private GameServer server;
    private Activity activity;

    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port of the URL the app itself reads from meta-data, so the
        // app connects to it as launched.
        Uri url = Uri.parse(SpStore.getMetaData(app, MainActivity.META_SERVER_URL));
        server = new GameServer(url.getPort()).startAndWait();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        ExportJavaFunction.callbacks.clear();
        // resumeHandled is cleared on the shared tracker so the resume of each launch is handled
        // again.
        ReflectionHelpers.setField(ActivityTracker.getInstance(), "resumeHandled", false);
        // enabled starts false here, and the init test checks that SdkBridge.init turns it on.
        ActivityTracker.getInstance().enabled = false;
        ReflectionHelpers.setStaticField(SdkFacade.class, "firstLaunch", null);
        SdkFacade.getInstance().checkFirstLaunch(); // each launch is a first launch
    }

    @After
    public void stop() throws Exception {
        server.stop(1000, "");
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waiting for the first packet means the session is up before any test step runs.
        waitFor(() -> server.getReceived().size() > 0);
    }

    /**
     * Idles the main looper between short sleeps for up to five seconds, then once more so work
     * posted at the last check also runs. It does not fail on timeout and leaves that to the
     * caller's asserts.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean engineGot(String text) {
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.contains(text)) return true;
        }
        return false;
    }

    private Object lastCallback() {
        // Index 2 of a recorded callback holds the value passed back to the game.
        return ExportJavaFunction.callbacks.get(ExportJavaFunction.callbacks.size() - 1)[2];
    }

    @Test
    public void startRunsTheApplicationAndTheActivitySetup() {
        start();
        Application application = RuntimeEnvironment.getApplication();
        // The manifest's application class was created and handed to every context holder checked
        // below.
        assertTrue(application instanceof GameApplication);
        assertSame(application, app.support.AppContext.getContext());
        assertSame(application, ContextHolder.getContext());
        assertSame(application, common.AppContext.getApplication());
        assertSame(application, AppGlobals.getContext());
        assertFalse(MobclickAgent.events.isEmpty());
        assertSame(activity, ActivityTracker.getInstance().activity);
        assertSame(activity, MediationConsole.setUpActivity);
        assertTrue(BillingManager.isBillingInitSuccess());
        assertEquals(1, server.getReceived().get(0).getType());
        assertTrue(WebSocketClient.getInstance().isOpen());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The second child is the splash mask, which SdkBridge.init later removes, leaving one
        // child.
        assertEquals(2, content.getChildCount());
        assertTrue(AppGlobals.inForeground);

        // Closing the connection from the server side must also close the client.
        server.kick();
        waitFor(() -> server.getConnections().isEmpty());
        assertFalse(WebSocketClient.getInstance().isOpen());
    }

    @Test
    public void initHidesTheSplashAndSendsWhatWasKept() {
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        DelegatingLogger.getInstance().logExchangeOrder("kept");
        // Before init, the kept value has not reached the engine.
        assertFalse(engineGot("kept"));

        SdkBridge.init("ready");
        // Two seconds of looper time let the splash hide animation finish and remove the mask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ActivityTracker.getInstance().enabled);
        assertEquals(1, content.getChildCount());
        assertTrue(engineGot("kept"));
        assertTrue(engineGot(Attribution.getAttributionId()));
    }

    @Test
    public void eventsReachAnalyticsUmengAndErrorReports() {
        start();
        ShadowLog.clear();
        SdkBridge.logEvent("level_up");
        SdkBridge.logEventStatus("stage", "won");
        SdkBridge.logEventNormal("shop", "{\"item\":\"sword\"}");
        SdkBridge.logEventNormal("shop_bad", "{not json");
        SdkBridge.logEventNormal("shop_empty", "");
        SdkBridge.logEvent("");
        String logs = ShadowLog.getLogsForTag("DebugBackend").toString();
        assertTrue(logs.contains("level_up"));
        assertTrue(logs.contains("won"));
        assertTrue(logs.contains("sword"));
        // Event params that are not JSON, or are empty, keep the event out of the DebugBackend
        // log.
        assertFalse(logs.contains("shop_bad"));
        assertFalse(logs.contains("shop_empty"));

        MobclickAgent.events.clear();
        SdkBridge.onEvent("open");
        SdkBridge.onEvent("open", "menu");
        SdkBridge.onEventMap("buy", "{\"n\":\"2\"}");
        SdkBridge.onEventMap("buy", "oops");
        SdkBridge.onEventValue("time", "{}", 30);
        shadowOf(Looper.getMainLooper()).idle();
        // Five calls record four events: the labelled event is second and the value event, 30, is
        // fourth, so one of the onEventMap calls adds no event.
        assertEquals(4, MobclickAgent.events.size());
        assertEquals("menu", MobclickAgent.events.get(1)[1]);
        assertEquals(30, MobclickAgent.events.get(3)[2]);

        SdkBridge.reportError("boom");
        assertEquals("boom", ErrorReporter.errors.get(ErrorReporter.errors.size() - 1));
        SdkBridge.gameLog("from the game");
        SdkBridge.setLogDebug(true);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "from the game".equals(l.msg)));
    }

    @Test
    public void adCallsReachTheAdManagers() {
        start();
        SdkBridge.hasRewardedVideoAdCallback("cb", "p1");
        // No rewarded ad is loaded, so the callback receives false.
        assertEquals(false, lastCallback());
        assertFalse(SdkBridge.hasInterstitialAd("p1"));

        // Initialising the interstitial manager with a unit id makes an interstitial available
        // once the looper has run.
        InterstitialAdManager.getInstance().setAdUnitId("inter-unit").initialize(activity);
        shadowOf(Looper.getMainLooper()).idle();
        SdkBridge.hasInterstitialAdCallback("cb", "p1");
        assertEquals(true, lastCallback());

        int shown = MediationConsole.debuggerShown;
        SdkBridge.showMediationDebugger();
        assertEquals(shown + 1, MediationConsole.debuggerShown);

        // the ad SDKs start with the manifest's keys
        assertTrue(SdkBridge.okSpinIsInteractiveReady("icon"));
        SdkBridge.okSpinLoadIconAd("icon");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SdkBridge.okSpinIsIconReady("icon"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        SdkBridge.okSpinShowIconAd("icon", 80, 60, 5, 7);
        shadowOf(Looper.getMainLooper()).idle();
        // Each show adds a container as the last child of the content view; its first child is the
        // ad view, here with the requested width of 80.
        ViewGroup spin = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(80, spin.getChildAt(0).getLayoutParams().width);
        SdkBridge.adFlyShowIconAd("fly", 120, 80, 10, 20, false);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fly = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // The AdFly container's first child is the interactive view, which reports the placement
        // it was asked to show.
        assertEquals("fly", ((InteractiveAdView) fly.getChildAt(0)).getShownAd());
    }

    @Test
    public void billingCallsReachBillingAndTheServer() {
        start();
        SdkBridge.isBillingInitSuccessCallback("cb");
        assertEquals(true, lastCallback());
        assertTrue(SdkBridge.isBillingInitSuccess());

        // An unknown product id launches no billing flow.
        SdkBridge.launchBillingFlow("no_such_product");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingClient.launchedFlows.isEmpty());

        SdkBridge.consumeBillingIapPurchase("order-1");
        // Consuming a purchase sends a request whose body names the order.
        waitFor(() -> !server.getRequests().isEmpty());
        assertTrue(new String(server.getRequests().get(0).getBody()).contains("order-1"));
    }

    @Test
    public void deviceAndServerTime() {
        start();
        assertEquals(Locale.getDefault().getCountry(), SdkBridge.countryCode());
        SdkBridge.countryCodeCallback("cb");
        assertEquals(Locale.getDefault().getCountry(), lastCallback());
        SdkBridge.ipCountryCodeCallback("cb");
        assertEquals(SdkBridge.ipCountryCode(), lastCallback());
        long now = System.currentTimeMillis();
        // Server time from the bridge must be within five seconds of the device clock.
        assertTrue(Math.abs(SdkBridge.serverTimeMillisLong() - now) < 5000);
        SdkBridge.serverTimeMillisLongCallback("cb");
        assertNotNull(lastCallback());
        // No login config has set this switch, so it reads false.
        assertFalse(SdkBridge.getEnableFunc("shop"));

        // An empty package opens the store page of the app's own package, while a given package is
        // used as is.
        SdkBridge.openAppInPlay("");
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.android.game"));
        SdkBridge.openAppInPlay("com.other.game");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.other.game"));
    }

    @Test
    public void serverRequestsGoOverTheSessionAndRepliesReachTheEngine() {
        // The server answers every request with the same body, which must come back to the engine
        // as a script.
        server.setReply("", "{\"answer\":42}");
        start();
        SdkBridge.init("");
        SdkBridge.pMaxCreate(3, "gem", "extra");
        SdkBridge.stuffCreate(99, "USD");
        SdkBridge.syncBillingState();
        SdkBridge.orderHistory("{\"uid\":\"u1\"}");
        SdkBridge.updateOrderState("channel-a");
        SdkBridge.pMaxGetConfig("{}");
        // The six bridge calls after init make six packets, each of request type.
        waitFor(() -> server.getRequests().size() >= 6);
        assertEquals(6, server.getRequests().size());
        for (PacketCodec.Packet request : server.getRequests()) {
            assertEquals(PacketCodec.TYPE_REQUEST, request.getType());
        }
        waitFor(() -> engineGot("42"));
        assertTrue(engineGot("{\"answer\":42}"));
    }

    @Test
    public void oldModeUsesItsOwnSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Old mode is chosen through the meta-data flag before the activity starts, so the session
        // opened by start is MessageClient's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("game.new_mode", false);
        server.setReply("", "{\"answer\":7}");
        start();
        assertTrue(MessageClient.getInstance().isOpen());
        SdkBridge.init("");
        SdkBridge.pMaxCreate(1, "coin", "");
        waitFor(() -> engineGot("{\"answer\":7}"));
        assertTrue(engineGot("{\"answer\":7}"));

        // Closing from the server side must also close the old-mode client.
        server.kick();
        waitFor(() -> server.getConnections().isEmpty());
        assertFalse(MessageClient.getInstance().isOpen());
    }
}
