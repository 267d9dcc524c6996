/*
 * Hosts the Cocos2d-x game in a FrameLayout, hands that container to ActivityTracker, and then
 * opens the server connection whose address comes from meta-data. New mode uses WebSocketClient
 * alone. Otherwise the purchase manager is initialised and bound to this activity before
 * MessageClient connects.
 */
package com.android.game;

import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.billing2.PurchaseManager;
import app.bridge.Cocos2dxAnalyticsBridge;
import app.events.SdkFacade;
import app.log.ActivityTracker;
import app.socket.WebSocketClient;
import app.support.SpStore;
import messaging.MessageClient;

public class MainActivity extends Cocos2dxActivity {

    /** Manifest meta-data naming the game server's address. */
    public static final String META_SERVER_URL = "game.server_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // setContentView replaces whatever content super.onCreate set, so the tracker's container
        // becomes the root view.
        setContentView(container);
        ActivityTracker.getInstance().init(this, new Cocos2dxAnalyticsBridge(), container);

        String serverUrl = SpStore.getMetaData(this, META_SERVER_URL);
        if (SdkFacade.getInstance().isNewModeEnabled()) {
            WebSocketClient.getInstance().connect(serverUrl);
        } else {
            PurchaseManager.getInstance().init();
            PurchaseManager.getInstance().bindActivity(this);
            MessageClient.getInstance().connect(serverUrl);
        }
    }
}
