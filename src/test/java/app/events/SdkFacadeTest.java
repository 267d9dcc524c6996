/*
 * Exercises the SdkFacade singleton in both app modes; the inherited SessionTestSupport switches
 * modes with setNewMode and clears session state with resetSession. The tests cover first-launch
 * tracking and analytics start-up, and lifecycle hooks that fan out to the error reporter,
 * mediation console, attribution, billing and the mode's event bus. They also cover getters that
 * answer from the login reply, taken by LoginFlow in new mode or MessageClient in old mode. Server
 * requests go over the mode's socket client to a local server from startServer, and replies land
 * in the inherited toGame list. Static state is reset through staticField before it matters.
 */
package app.events;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;

import com.appsflyer.Attribution;
import com.appsflyer.ErrorReporter;
import com.appsflyer.MediationConsole;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.AppContextHolder;
import app.billing.BillingManager;
import app.billing2.NetworkSyncManager;
import app.codec.FrameUtil;
import app.codec.PacketCodec;
import app.socket.LoginFlow;
import app.socket.SessionTestSupport;
import app.socket.WebSocketClient;
import app.sync.DataRouter;
import app.sync.SessionClock;
import messaging.MessageClient;

@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest extends SessionTestSupport {
    private final SdkFacade facade = SdkFacade.getInstance();

    @Test
    public void initTracksTheFirstLaunchOnceAndAnalyticsStartsInEachMode() throws Exception {
        // Clearing the cached first-launch value makes init decide again; on this first run it
        // records two analytics events.
        staticField(SdkFacade.class, "firstLaunch").set(null, null);
        MobclickAgent.events.clear();
        facade.init(application);
        assertEquals(2, MobclickAgent.events.size());
        staticField(SdkFacade.class, "firstLaunch").set(null, null); // the next launch reads what was stored
        facade.init(application);
        // The second init read back the stored launch, so checkFirstLaunch now reports false.
        assertFalse(facade.checkFirstLaunch());
        facade.trackRegisterEvents();
        facade.trackLoginEvents();
        facade.trackPurchaseEvents();
        facade.trackShareEvents();
        facade.trackAdEvents();
        facade.trackPageEvents();
        // The second init and the six track calls together take the event count from two to nine.
        assertEquals(9, MobclickAgent.events.size());

        for (boolean newMode : new boolean[]{true, false}) {
            resetSession();
            setNewMode(newMode);
            facade.initAnalytics(application);
            // In either mode, initAnalytics must leave AnalyticsFacade with a backend in its
            // static field.
            assertNotNull(staticField(analytics.facade.AnalyticsFacade.class, "backend").get(null));
        }
    }

    @Test
    public void activityHooksReachTheSdksOfEachMode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean newMode : new boolean[]{true, false}) {
            resetSession();
            setNewMode(newMode);
            // The field is cleared each round, so the resume check below shows which mode sets the
            // current activity.
            AppContextHolder.currentActivity = null;
            List<String> seen = new ArrayList<>();
            // Listeners go on every event type of both buses. Only the bus of the current mode
            // should receive anything, and the prefix in the seen list shows which bus it was.
            for (app.events2.EventType t : app.events2.EventType.values())
                app.events2.EventBus.getInstance().addListener((type, arg) -> seen.add("new " + type + " " + arg), t);
            for (eventbus.EventType t : eventbus.EventType.values())
                eventbus.EventBus.getInstance().subscribe((type, arg) -> seen.add("old " + type + " " + arg), t);

            facade.onActivityCreated(activity, null);
            // Creating the activity builds the BillingManager singleton only in new mode;
            // destroying it clears the singleton again in either mode.
            assertEquals(newMode, staticField(BillingManager.class, "instance").get(null) != null);
            facade.onActivityResumed(activity);
            // Resume and pause reach the error reporter, mediation console and attribution in both
            // modes.
            assertTrue(ErrorReporter.resumedActivity == activity && MediationConsole.resumedActivity == activity && Attribution.resumed);
            assertSame(newMode ? activity : null, AppContextHolder.currentActivity);
            facade.onActivityPaused(activity);
            assertTrue(ErrorReporter.pausedActivity == activity && MediationConsole.pausedActivity == activity && !Attribution.resumed);
            facade.onNetworkChanged(); // read through getSystemService of a hidden name: false
            String bus = newMode ? "new " : "old ";
            // Each hook posts one event with the listed argument, in call order, and only on the
            // mode's own bus.
            assertEquals(asList(bus + "RESUME null", bus + "PAUSE null", bus + "NETWORK_CHANGED false"), seen);
            facade.onActivityDestroyed(activity);
            assertNull(staticField(BillingManager.class, "instance").get(null));
            // These static fields outlive the round, so they are nulled to keep the second mode's
            // checks meaningful.
            ErrorReporter.pausedActivity = ErrorReporter.resumedActivity = MediationConsole.pausedActivity = MediationConsole.resumedActivity = null;
        }
    }

    @Test
    public void gettersAnswerFromTheLoginReplyOfEachMode() throws Exception {
        app.log.ActivityTracker.getInstance().enabled = true;
        setNewMode(true);
        facade.flushStats(); // no config yet: the tracking flag goes to the game
        assertEquals(1, toGame.size());
        // The login reply supplies the channel, one function switch, the threshold value and goods
        // progress, and the getters below read them back.
        LoginFlow.getInstance().onLogin("{\"data\":{\"channel\":\"ch7\",\"configData\":{\"funcSwitches\":"
                + "{\"a\":1},\"thresholdConfig\":{\"value\":0.5}},\"goodsState\":{\"hasMore\":true,\"progress\":30}}}");
        facade.flushStats();
        // After login, the flush sends the report flag again, now true, after the earlier value.
        assertEquals(asList(toGame.get(0), "true"), toGame);
        assertTrue(facade.isReportEnabled());
        assertNull(facade.getDeviceId());
        // The sample percent comes from goods progress (30), the interstitial interval from the
        // threshold value (0.5), and the region from the channel.
        assertEquals(30f, facade.getSamplePercent(), 0);
        assertEquals(0.5f, facade.getInterstitialInterval(), 0);
        assertEquals("ch7", facade.getRegion());
        assertTrue(facade.getEnableFunc("a"));
        SessionClock.getInstance().onReply("{\"data\":{\"time\":1700000000}}");
        // The reply time is in seconds while the getter answers in milliseconds, so 1700000000
        // becomes 1700000000000, checked within five seconds of drift.
        assertEquals(1700000000000L, facade.getServerTime(), 5000);

        setNewMode(false);
        toGame.clear();
        // In old mode the flush before login sends false; the consent flag in the login reply then
        // makes the second flush send true.
        facade.flushStats();
        MessageClient.getInstance().onLogin("{\"data\":{\"consent\":{\"enabled\":true},\"meta\":{\"token\":\"tk\"},"
                + "\"configData\":{\"thresholdConfig\":{\"value\":0.25}}}}");
        facade.flushStats();
        assertEquals(asList("false", "true"), toGame);
        assertTrue(facade.isReportEnabled());
        // Old mode answers the device id with the attribution id, gives a fixed sample percent of
        // 100, takes the region from the meta token and has no function switches.
        assertEquals(Attribution.getAttributionId(), facade.getDeviceId());
        assertEquals(100f, facade.getSamplePercent(), 0);
        assertEquals(0.25f, facade.getInterstitialInterval(), 0);
        assertEquals("tk", facade.getRegion());
        assertFalse(facade.getEnableFunc("a"));
        // Server time is still answered from the SessionClock reply given during the new-mode half
        // of the test.
        assertEquals(1700000000000L, facade.getServerTime(), 5000);
    }

    @Test
    public void serverRequestsGoOverTheSessionOfEachModeAndRepliesReachTheGame() throws Exception {
        String reply = "{\"code\":0,\"data\":{\"n\":1}}";
        String url = startServer(reply);
        for (boolean newMode : new boolean[]{true, false}) {
            setNewMode(newMode);
            facade.sendIdList(asList(1, 2)); // no session: not sent
            // Without an open session, neither mode's refresh request can go out.
            assertFalse(newMode ? DataRouter.getInstance().requestRefresh() : NetworkSyncManager.getInstance().requestRefresh());
            if (newMode) WebSocketClient.getInstance().connect(url);
            else MessageClient.getInstance().connect(url);
            // await waits until the chosen client reports open, so the requests below are sent
            // over a live session.
            await(() -> newMode ? WebSocketClient.getInstance().isOpen() : MessageClient.getInstance().isOpen());
            // The send made before connecting reached neither the server nor the game.
            assertTrue(server.getRequests().isEmpty() && toGame.isEmpty());
            facade.sendIdList(asList(1, 2));
            facade.pMaxCreate(3, "gem", "x"); // both param keys are hidden: the extra overwrites the name
            facade.sendEvent(5, "o1");
            facade.flushEvents();
            facade.setUserId("not json");
            facade.setUserId("{\"uid\":\"u1\"}");
            facade.setChannel("ch");
            // The seven calls below produce six requests and six replies, which the lists after
            // this are matched against one by one.
            await(() -> toGame.size() == 6);
            List<String> bodies = new ArrayList<>();
            for (PacketCodec.Packet p : server.getRequests()) bodies.add(FrameUtil.decodeUtf8(p.getBody()));
            // The bodies are decoded from the packets the server recorded, in the order they were
            // sent.
            assertEquals(asList("{\"ids\":[1,2]}", "{\"type\":3,\"params\":{\"\":\"x\"}}", "{\"type\":5,\"order\":\"o1\"}",
                    "{}", "{\"uid\":\"u1\"}", "{\"channel\":\"ch\"}"), bodies);
            // Every request got the same canned reply, and each reply was passed on to the game.
            assertEquals(asList(reply, reply, reply, reply, reply, reply), toGame);
            // Both lists are cleared so the second mode starts from empty on the same server.
            server.getRequests().clear();
            toGame.clear();
        }
    }
}
