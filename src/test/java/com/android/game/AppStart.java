package com.android.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.ErrorReporter;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import app.log.SdkBridge;
import app.support.SpStore;
import gameserver.GameServer;
import layaair.game.browser.ExportJavaFunction;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the stand-in game server on the address that the
 * manifest's game.server_url names, then GameApplication and the launcher activity from the
 * manifest; it runs the main looper through the start-up work, hands the game's first calls to
 * SdkBridge, and prints what the app did. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Uri server = Uri.parse(SpStore.getMetaData(RuntimeEnvironment.getApplication(), MainActivity.META_SERVER_URL));
        GameServer gameServer = new GameServer(server.getPort()).startAndWait();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("== started " + launcher.getName() + " in " + RuntimeEnvironment.getApplication().getClass().getName());
            Robolectric.buildActivity(launcher, launch).setup();
            runLooper(3000);
            SdkBridge.init("");
            SdkBridge.logEvent("app_start");
            SdkBridge.isNetworkAvailableCallback("cb");
            runLooper(1000);

            System.out.println("== game server received " + gameServer.getReceived().size() + " frames");
            for (Object script : Cocos2dxJavascriptJavaBridge.scripts) {
                System.out.println("== script to the engine: " + script);
            }
            for (Object[] callback : ExportJavaFunction.callbacks) {
                System.out.println("== callback to the engine: " + Arrays.toString(callback));
            }
            for (Object[] event : MobclickAgent.events) {
                System.out.println("== analytics event: " + Arrays.toString(event));
            }
            for (String error : ErrorReporter.errors) {
                System.out.println("== error report: " + error);
            }
        } finally {
            gameServer.stop(1000, "");
        }
    }

    private static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
