package app.billing2;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import app.log.DelegatingLogger;
import app.net2.HandlerKeys;
import messaging.MessageClient;

/**
 * Old mode: the game's server requests, sent over MessageClient; each reply goes to the game
 * through DelegatingLogger.
 * <pre>
 * game call (SdkBridge)  NetworkSyncManager  route                        reply to the game
 * pMaxGetConfig          fetchSubscriptions  USER_HANDLER_GOODS_LIST      logDeviceId
 * pMaxCreate             sendTrack           USER_HANDLER_EXCHANGE_ORDER  logCustomerId
 * stuffCreate            onFailure           USER_HANDLER_EXCHANGE_ORDER  logCustomerId
 * syncBillingState       fetchEvents         USER_HANDLER_EXCHANGE_LIST   logSessionId
 * orderHistory           refreshEvents       USER_HANDLER_EXCHANGE_LIST   logPurchase
 * updateOrderState       onDisabled          USER_HANDLER_EXCHANGE_ORDER  logSessionId
 * </pre>
 * With no session nothing is sent, and each call says so by returning false.
 */
public class NetworkSyncManager {

    private static final String TAG = "NetworkSyncManager";
    private static final NetworkSyncManager INSTANCE = new NetworkSyncManager();

    public static NetworkSyncManager getInstance() {
        return INSTANCE;
    }

    interface Reply {
        void deliver(String json);
    }

    public boolean fetchSubscriptions(List<Integer> idList) {
        JSONObject body = new JSONObject();
        try {
            body.put("ids", new JSONArray(idList));
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_GOODS_LIST, body, DelegatingLogger.getInstance()::logDeviceId);
    }

    public boolean sendTrack(int type, Map<String, String> params) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("params", new JSONObject(params));
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logCustomerId);
    }

    public boolean onFailure(int type, String order) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("order", order);
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logCustomerId);
    }

    public boolean fetchEvents() {
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_LIST, new JSONObject(), DelegatingLogger.getInstance()::logSessionId);
    }

    public boolean refreshEvents(String data) {
        JSONObject body;
        try {
            body = new JSONObject(data);
        } catch (Exception e) {
            Log.w(TAG, "not sent, not JSON: " + data);
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_LIST, body, DelegatingLogger.getInstance()::logPurchase);
    }

    public boolean onDisabled(String channel) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel);
        } catch (Exception e) {
            return false;
        }
        return send(HandlerKeys.USER_HANDLER_EXCHANGE_ORDER, body, DelegatingLogger.getInstance()::logSessionId);
    }

    private boolean send(String route, JSONObject body, Reply reply) {
        return MessageClient.getInstance().requestJson(route, body.toString(), event -> reply.deliver(event.keyText));
    }
}
