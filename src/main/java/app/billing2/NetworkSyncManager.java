package app.billing2;

import java.util.List;
import java.util.Map;

import app.sync.DataRouter;
import messaging.MessageClient;

/**
 * Old mode: the game's server requests, those of DataRouter sent over MessageClient; each reply
 * goes to the game through DelegatingLogger.
 * <pre>
 * game call (SdkBridge)  NetworkSyncManager  route                        reply to the game
 * pMaxGetConfig          sendIdList          USER_HANDLER_GOODS_LIST      logGoodsList
 * pMaxCreate             sendRequest         USER_HANDLER_EXCHANGE_ORDER  logExchangeOrder
 * stuffCreate            sendTypedRequest    USER_HANDLER_EXCHANGE_ORDER  logExchangeOrder
 * syncBillingState       requestRefresh      USER_HANDLER_EXCHANGE_LIST   logSessionId
 * orderHistory           sendParsedPayload   USER_HANDLER_EXCHANGE_LIST   logOrderHistory
 * updateOrderState       sendChannel         USER_HANDLER_EXCHANGE_ORDER  logSessionId
 * </pre>
 * With no session nothing is sent, and each call says so by returning false.
 */
public class NetworkSyncManager {

    private static final NetworkSyncManager INSTANCE = new NetworkSyncManager();

    private final DataRouter router = new DataRouter((route, json, reply) ->
            MessageClient.getInstance().requestJson(route, json, event -> reply.deliver(event.keyText)));

    public static NetworkSyncManager getInstance() {
        return INSTANCE;
    }

    public boolean sendIdList(List<Integer> idList) {
        return router.sendIdList(idList);
    }

    public boolean sendRequest(int type, Map<String, String> params) {
        return router.sendRequest(type, params);
    }

    public boolean sendTypedRequest(int type, String order) {
        return router.sendTypedRequest(type, order);
    }

    public boolean requestRefresh() {
        return router.requestRefresh();
    }

    public boolean sendParsedPayload(String data) {
        return router.sendParsedPayload(data);
    }

    public boolean sendChannel(String channel) {
        return router.sendChannel(channel);
    }
}
