/*
 * Keeps one shared game-server session and a flag saying whether its socket is open; connect,
 * requestJson and close all work on the same backend field. Control runs from connect to the
 * socket's onOpen, which sets the flag, then to the connect listener calling onHandshake.
 * onHandshake sends the login, whose reply goes to onLogin. requestJson is the single send path:
 * request serializes its packet first, and each reply passes through publish before reaching the
 * caller's listener.
 */
package messaging;

import android.util.Log;

import com.appsflyer.GsonHolder;

import analytics.facade.AnalyticsFacade;
import app.codec.PacketCodec;
import app.events.EventNames;
import app.model.UpdateResponse;
import app.model2.ConfigResponse;
import app.net2.HandlerKeys;
import app.push.StateListener;
import app.remote.ConfigManager;
import app.remote.ConsentManager;
import app.remote.SessionManager;
import app.socket.LoginFlow;
import app.sync.SessionClock;
import app.tracking.RemoteConfig;
import app.tracking.UserManager;
import app.websocket.GameServerClient;
import eventbus.EventBus;
import eventbus.EventType;
import model2.StringPair;
import state.AppState;

/**
 * The old-mode game-server session over app.websocket.GameServerClient. Once the handshake is
 * done it logs in on CONN_HANDLER_LOGIN; the login reply (app.model2.ConfigResponse) feeds
 * ConsentManager, ConfigManager, SessionManager, and as user data UserManager and RemoteConfig, then
 * APP_ACTION CONFIG_LOADED is published on eventbus. Every reply is published as SERVER_MESSAGE
 * and handed to the request's StateListener as a StringPair (keyText = the reply's JSON text,
 * valueText = its route), and so is each push of the NOTIFY routes. A kick closes the session.
 */
public class MessageClient {

    private static final String TAG = "MessageClient";
    private static MessageClient instance;

    /**
     * The current client; each connect replaces it, and close leaves it in place.
     */
    private GameServerClient backend;
    /**
     * True from the socket's onOpen until close, the next connect, or an onClose from the current
     * client. requestJson refuses to send while it is false.
     */
    private boolean open;

    public static synchronized MessageClient getInstance() {
        if (instance == null) {
            instance = new MessageClient();
        }
        return instance;
    }

    public void connect(String serverUrl) {
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_SOCKET_START, 1, true);
        // The previous client is closed first, and open is reset, so nothing is sent until the new
        // socket opens.
        if (backend != null) {
            backend.close();
        }
        open = false;
        backend = new GameServerClient(serverUrl) {
            @Override
            public void onOpen() {
                open = true;
                AnalyticsFacade.sendCountEvent(EventNames.EVENT_SOCKET_CONNECTED, 1, true);
                AnalyticsFacade.sendCountEvent(EventNames.EVENT_HANDSHAKE_START, 1, true);
                super.onOpen();
            }

            @Override
            public void onClose(int code, String reason) {
                // A close reported by a client that connect has since replaced leaves open
                // untouched, so a late callback cannot mark the new session closed.
                if (backend == this) {
                    open = false;
                }
                super.onClose(code, reason);
            }
        };
        // The login goes out only once the handshake completes, not when the socket opens; by then
        // open is already true, so requestJson accepts it.
        backend.setConnectListener((client, handshake) -> onHandshake());
        // Pushes on these two routes go through publish exactly like replies, but no listener is
        // attached.
        backend.addHandler(HandlerKeys.NOTIFY_UPDATE_USER_INFO, this::publish);
        backend.addHandler(HandlerKeys.NOTIFY_UPDATE_USER_EXCHANGE, this::publish);
        backend.setServerEventListener(this::close);
        // All listeners and handlers are registered before connect, so they are in place for the
        // first callbacks.
        backend.connect();
    }

    public boolean isOpen() {
        return open;
    }

    public void onHandshake() {
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_HANDSHAKE_SUCCEED, 1, true);
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_LOGIN_START, 1, true);
        // The reply's JSON text arrives in keyText because publish puts it there.
        requestJson(HandlerKeys.CONN_HANDLER_LOGIN, LoginFlow.loginBody(), event -> onLogin(event.keyText));
    }

    public void onLogin(String json) {
        ConfigResponse response = GsonHolder.gson().fromJson(json, ConfigResponse.class);
        // A reply that Gson maps to null, or one without data, is dropped: no manager is fed and
        // CONFIG_LOADED is not published.
        if (response == null || response.data == null) {
            return;
        }
        ConsentManager.getInstance().onResponse(response);
        ConfigManager.getInstance().onResponse(response);
        SessionManager.getInstance().onResponse(response);
        // The same JSON is parsed a second time as UpdateResponse to get the user data and remote
        // config; its data field is not checked for null here.
        UpdateResponse update = GsonHolder.gson().fromJson(json, UpdateResponse.class);
        UserManager.getInstance().setUserData(update.data);
        RemoteConfig.getInstance().onResponse(update);
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_LOGIN_SUCCEED, 1, true);
        // Published last, after all five managers have received the reply.
        EventBus.getInstance().publish(EventType.APP_ACTION, AppState.Action.CONFIG_LOADED);
    }

    /**
     * Serializes the packet with the shared Gson and returns whatever requestJson returns.
     */
    public boolean request(String route, Object packet, StateListener listener) {
        return requestJson(route, GsonHolder.gson().toJson(packet), listener);
    }

    /** Sends a request on the open session; false when there is none. */
    public boolean requestJson(String route, String json, StateListener listener) {
        // Only the flag set in onOpen is checked. A false return means nothing was handed to the
        // client and the listener will never run.
        if (backend == null || !open) {
            Log.w(TAG, "not sent, no session: " + route);
            return false;
        }
        // Each reply is published first and then given to the listener, which may be null.
        backend.request(route, json, packet -> {
            StringPair event = publish(packet);
            if (listener != null) {
                listener.onEvent(event);
            }
        });
        // True means the request was passed to the client, not that a reply has arrived.
        return true;
    }

    private StringPair publish(PacketCodec.Packet packet) {
        StringPair event = new StringPair();
        // A packet without extras gives "{}", so keyText is never null.
        event.keyText = packet.getExtras() == null ? "{}" : packet.getExtras().toString();
        event.valueText = packet.getRoute();
        // SessionClock sees each reply's text before any SERVER_MESSAGE subscriber does.
        SessionClock.getInstance().onReply(event.keyText);
        EventBus.getInstance().publish(EventType.SERVER_MESSAGE, event);
        return event;
    }

    /**
     * The flag is cleared first, so requests stop at once; backend stays set until the next
     * connect replaces it.
     */
    public void close() {
        open = false;
        if (backend != null) {
            backend.close();
        }
    }
}
