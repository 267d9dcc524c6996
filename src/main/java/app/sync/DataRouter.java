package app.sync;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import app.log.DelegatingLogger;
import app.net2.HandlerKeys;
import app.socket.WebSocketClient;

/**
 * New mode: the game's server requests, sent over WebSocketClient; each reply goes to the game
 * through DelegatingLogger.
 * <pre>
 * game call (SdkBridge)  DataRouter          route                        reply to the game
 * pMaxGetConfig          sendIdList          USER_HANDLER_GOODS_LIST      logGoodsList
 * pMaxCreate             sendRequest         USER_HANDLER_EXCHANGE_ORDER  logExchangeOrder
 * stuffCreate            sendTypedRequest    USER_HANDLER_EXCHANGE_ORDER  logExchangeOrder
 * syncBillingState       requestRefresh      USER_HANDLER_EXCHANGE_LIST   logSessionId
 * orderHistory           sendParsedPayload   USER_HANDLER_EXCHANGE_LIST   logOrderHistory
 * updateOrderState       sendChannel         USER_HANDLER_EXCHANGE_ORDER  logSessionId
 * </pre>
 * With no session nothing is sent, and each call says so by returning false.
 */
public class DataRouter {

    private static final String TAG = "DataRouter";
    private static final DataRouter INSTANCE = new DataRouter((route, json, reply) ->
            WebSocketClient.getInstance().request(route, json, packet -> reply.deliver(String.valueOf(packet.getExtras()))));

    public static DataRouter getInstance() {
        return INSTANCE;
    }

    public interface Reply {
        void deliver(String json);
    }

    /** Sends a request on a session; false when there is none. */
    public interface Transport {
        boolean request(String route, String json, Reply reply);
    }

    private final Transport transport;

    public DataRouter(Transport transport) {
        this.transport = transport;
    }

    public boolean sendIdList(List<Integer> idList) {
        JSONObject body = new JSONObject();
        try {
            body.put("ids", new JSONArray(idList));
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_GOODS_LIST, body, DelegatingLogger.getInstance()::logGoodsList);
    }

    public boolean sendRequest(int type, Map<String, String> params) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("params", new JSONObject(params));
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logExchangeOrder);
    }

    public boolean sendTypedRequest(int type, String order) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("order", order);
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logExchangeOrder);
    }

    public boolean requestRefresh() {
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_LIST, new JSONObject(), DelegatingLogger.getInstance()::logSessionId);
    }

    public boolean sendParsedPayload(String data) {
        JSONObject body;
        try {
            body = new JSONObject(data);
        } catch (Exception e) {
            Log.w(TAG, "not sent, not JSON: " + data);
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_LIST, body, DelegatingLogger.getInstance()::logOrderHistory);
    }

    public boolean sendChannel(String channel) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel);
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logSessionId);
    }

    private boolean send(String route, JSONObject body, Reply reply) {
        return transport.request(route, body.toString(), reply);
    }
}
