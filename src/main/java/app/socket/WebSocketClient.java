package app.socket;

import android.util.Log;

import com.appsflyer.GsonHolder;
import com.appsflyer.MetaDataFlags;

import analytics.facade.AnalyticsFacade;
import app.codec.PacketCodec;
import app.connection.ConnectionManager;
import app.events.EventNames;
import app.events2.EventBus;
import app.events2.EventType;
import app.net2.HandlerKeys;
import app.push.SocketClient;
import app.sync.SessionClock;
import app.websocket.ResponseCallback;
import messaging.MessageClient;
import protocol.ReplyMessage;

/**
 * The new-mode game-server session: one app.push.SocketClient, carried by ConnectionManager to the
 * address the start reads from the manifest. Once the handshake is done, LoginFlow logs in.
 * Packets (purchase and order requests) go out as requests on USER_HANDLER_EXCHANGE_ORDER, their
 * body the packet's JSON, over this session or, in old mode, over MessageClient's. Every reply
 * sets the server clock when it carries the time and is published on app.events2 as
 * REPLY_MESSAGE (type = route, body = the reply's JSON text), and so is each push of the
 * NOTIFY routes. A kick closes the session.
 */
public class WebSocketClient {

    private static final String TAG = "WebSocketClient";
    private static WebSocketClient instance;

    private SocketClient client;
    private boolean open;

    public static synchronized WebSocketClient getInstance() {
        if (instance == null) {
            instance = new WebSocketClient();
        }
        return instance;
    }

    public void connect(String serverUrl) {
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_SOCKET_START, 1, true);
        open = false;
        client = new SocketClient() {
            @Override
            public void sendHandshake() {
                open = true;
                AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_SOCKET_CONNECTED, 1, true);
                AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_HANDSHAKE_START, 1, true);
                super.sendHandshake();
            }

            @Override
            public void notifyDisconnect(int code, String reason) {
                if (client == this) {
                    open = false;
                }
                super.notifyDisconnect(code, reason);
            }
        };
        client.setLoginListener((socketClient, res) -> LoginFlow.getInstance().onHandshake());
        client.registerPush(HandlerKeys.NOTIFY_UPDATE_USER_INFO, this::publish);
        client.registerPush(HandlerKeys.NOTIFY_UPDATE_USER_EXCHANGE, this::publish);
        client.setEventListener(this::close);
        ConnectionManager.getInstance().connect(serverUrl, client);
    }

    public boolean isOpen() {
        return open;
    }

    public boolean send(Object packet) {
        if (!MetaDataFlags.isNewMode()) {
            return MessageClient.getInstance().request(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, packet, null);
        }
        return request(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, GsonHolder.gson().toJson(packet), null);
    }

    /** Sends a request on the open session; false when there is none. */
    public boolean request(String route, String json, ResponseCallback callback) {
        if (client == null || !open) {
            Log.w(TAG, "not sent, no session: " + route);
            return false;
        }
        client.request(route, json, packet -> {
            publish(packet);
            if (callback != null) {
                callback.onResponse(packet);
            }
        });
        return true;
    }

    private void publish(PacketCodec.Packet packet) {
        String reply = packet.getExtras() == null ? "{}" : packet.getExtras().toString();
        SessionClock.getInstance().onReply(reply);
        EventBus.getInstance().dispatch(EventType.REPLY_MESSAGE, new ReplyMessage(packet.getRoute(), reply));
    }

    public void close() {
        open = false;
        ConnectionManager.getInstance().close();
    }
}
