/*
 * Tracks in-app purchases reported by the billing layer and forwards them to the server over the
 * WebSocket client, while sending prices, subscriptions and order history to the analytics logger.
 * A purchase callback is checked against the goods list in the tracking configuration: unknown or
 * expired products are reported at once, and still-valid ones are moved to the end of an in-memory
 * list that a tick handler trims. Signed purchases are sent as record requests and kept in a map
 * keyed by order id until a server reply with code 200 or -1 removes them; that map is written to
 * storage on pause and read back on resume. Consumed purchases are kept as a persisted set of icon
 * strings, so an icon already in the set is not sent again. When the remote configuration loads,
 * the user id and product ids go to the billing layer, purchases are queried again and cached
 * records are resent.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppGlobals;
import com.appsflyer.ProductPrice;
import com.appsflyer.SdkLog;
import com.appsflyer.SubscriptionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.facade.AnalyticsFacade;
import app.model2.ArticleResponse;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.core.AppUtils;
import crypto.StringDecoder;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import app.log.DelegatingLogger;
import model2.StringPair;
import messaging.MessageClient;
import app.model.ConfigResponse;
import app.model.ExchangeListResponse;
import app.model.GoodsListResponse;
import app.socket.WebSocketClient;
import packet.TagRequest;
import protocol.ReplyMessage;
import app.push.StateListener;
import com.google.gson.reflect.TypeToken;
import request.ConsumeRequest;
import request.OrderReportRequest;
import request.PurchaseRecordRequest;
import state.AppState;
import app.sync.SessionClock;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.UserManager;

/**
 * One shared instance serves as both the billing layer's purchase listener and an event-bus
 * subscriber. Its fields are plain HashMap and LinkedList collections with no locking.
 */
public class PurchaseManager implements PurchaseListener, EventListener {

    /**
     * Created lazily by getInstance on its first call.
     */
    private static PurchaseManager instance;
    /**
     * Decoded once when the class loads and used as the tag for every log call below.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    // 存储待重试的请求
    private Map<String, PurchaseRecordRequest> pendingRequests = new HashMap<>();
    /**
     * Set by handleSyncAction whenever the remote config carries item lists, and read by
     * onInitComplete to log prices. If a later config has no lists, the previous value stays in
     * place.
     */
    public ConfigResponse.ItemLists pendingConfig;

    /**
     * Holds goods items that were still valid when refreshRecord saw them. removeExpiredRecords
     * drops each item whose validSeconds, converted to milliseconds, has fallen below the session
     * clock's elapsed time.
     */
    private final List<GoodsListResponse.GoodsItem> expiredRecords = new LinkedList<>();

    /**
     * The null check and the assignment are not synchronized. The first caller creates the
     * instance and every later call returns that same object.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }

        return instance;
    }

    /**
     * Subscribes only to SESSION events. bindActivity adds the server-message and app-action
     * subscriptions.
     */
    public void init() {
        EventBus.getInstance().subscribe(this, EventType.SESSION);
    }

    @Override
    public void onEvent(EventType event, Object data) {
        // TICK drives expiry cleanup and APP_ACTION drives config handling. Other event types fall
        // through to the empty default.
        switch(event) {
            case TICK:
                removeExpiredRecords();
                break;

            case SERVER_MESSAGE: {
                // 两种已知的值都不做处理
                String valueText = ((StringPair) data).valueText;
                // The hash is compared first, and equals then confirms the match, because
                // different strings can share a hash.
                int hashCode = valueText.hashCode();
                if (hashCode != -1460473257) {
                    if (hashCode != 1669335778 || !valueText.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    }
                    break;
                }
                if (valueText.equals(StringDecoder.decode(new byte[]{}, ""))) {
                }
                break;
            }

            case APP_ACTION:
                // The payload must be an AppState.Action; any other object makes the cast throw.
                handleEvent((AppState.Action) data);
                break;

            default:
                break;
        }
    }

    /**
     * Hands this object to BillingManager as its listener together with the activity, then
     * registers for the three event types this class reacts to.
     */
    public void bindActivity(Activity activity) {
        BillingManager.init(activity, this);
        EventBus.getInstance().subscribe(this, EventType.SESSION);
        EventBus.getInstance().subscribe(this, EventType.SERVER_MESSAGE);
        EventBus.getInstance().subscribe(this, EventType.APP_ACTION);
    }

    /**
     * Any number of removals in one pass leads to a single queryPurchases call. For example, an
     * item with validSeconds 30 stays until the elapsed time passes 30000 ms; on the first tick
     * after that it is removed and purchases are queried.
     */
    private void removeExpiredRecords() {
        Iterator<GoodsListResponse.GoodsItem> iterator = expiredRecords.iterator();
        boolean hasExpired = false;
        while(iterator.hasNext()) {
            GoodsListResponse.GoodsItem rec = iterator.next();
            // The 1000L factor makes the product long, so validSeconds 3,000,000 gives
            // 3,000,000,000 instead of wrapping past the int range.
            if (rec.validSeconds * 1000L < SessionClock.getInstance().getElapsedTime()) {
                hasExpired = true;
                iterator.remove();
            }
        }

        if (hasExpired) {
            BillingManager.queryPurchases();
        }
    }

    /**
     * The consumed set is read from storage on every call. The icon is added and saved only when
     * send returns true, so a failed send leaves the icon free for another attempt.
     */
    public void consumeBillingIapPurchase(String icon) {
        HashSet<String> historyIcons = loadConsumedOrders();
        if (historyIcons.contains(icon)) {
            return;
        }

        ConsumeRequest packet = new ConsumeRequest();
        packet.data.icon = icon;
        if (WebSocketClient.getInstance().send(packet)) {
            historyIcons.add(icon);
            saveConsumedOrders(historyIcons);
        }
    }

    /**
     * A read failure, a parse failure or a null parse result (for example, empty content) all give
     * a new empty set, so callers never receive null.
     */
    private HashSet<String> loadConsumedOrders() {
        try {
            String content = AppUtils.readFile(AppGlobals.getContext(), StringDecoder.decode(new byte[]{}, ""), true);

            HashSet<String> set = com.appsflyer.GsonHolder.gson().fromJson(content, new TypeToken<Set<String>>(){}.getType());
            if (set == null) {
                return new HashSet<String>();
            } else {
                return set;
            }
        } catch (Exception e) {
        }

        return new HashSet<String>();
    }

    /**
     * Returns false when serializing or writing throws. Callers in this class ignore the result.
     */
    private boolean saveConsumedOrders(HashSet<String> set) {
        try {
            String content = com.appsflyer.GsonHolder.gson().toJson(set);
            AppUtils.writeFile(AppGlobals.getContext(), StringDecoder.decode(new byte[]{}, ""), content, true);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The list is updated only for a still-valid item. Removing the item before adding it again
     * keeps at most one copy and moves it to the tail. An expired item is only logged here and is
     * left for removeExpiredRecords to drop.
     */
    private void refreshRecord(GoodsListResponse.GoodsItem item) {
        if (item.validSeconds * 1000L >= SessionClock.getInstance().getElapsedTime()) {
            // still valid, move to the end
            expiredRecords.remove(item);
            expiredRecords.add(item);

            SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        } else {
            // expired
            SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        }
    }

    // 根据商品记录决定立即上报还是刷新记录
    @Override
    public void onPurchaseJson(String detailedJson) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // getString throws when the product key is missing. The catch below absorbs that, and
            // in that case nothing is reported.
            JSONObject json = new JSONObject(detailedJson);
            byte[] key = {64, 19, 12, 80, 20, 80, 68, 40, 7};
            String productId = json.getString(StringDecoder.decode(key, ""));

            List<GoodsListResponse.GoodsItem> items = null;
            if (TrackingManager.getInstance().config != null && TrackingManager.getInstance().config.items != null) {
                items = TrackingManager.getInstance().config.items;
            }

            if (items == null || items.size() == 0) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                // no records, report now
                reportOrder(json);

            } else {
                // Example: with validSeconds 60 the limit is 60000 ms. An elapsed time of 90000 ms
                // counts as expired and reports the order, while 45000 ms only refreshes the
                // record's place in the list.
                GoodsListResponse.GoodsItem rec = findRecordById(productId);
                if (rec == null) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // not found, always report
                    reportOrder(json);

                } else if (rec.validSeconds * 1000L < SessionClock.getInstance().getElapsedTime()) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // expired
                    reportOrder(json);

                } else {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // not expired
                    refreshRecord(rec);
                }
            }

            // Logs whether the goods list was absent or empty, which is the case that reported
            // without any lookup.
            SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + (items == null || items.size() == 0));

        } catch (Exception e) {
            // A malformed JSON body or any other exception is only printed, so the purchase is
            // neither reported nor refreshed.
            e.printStackTrace();
        }
    }

    /**
     * Passes the raw purchase JSON and its signature on unchanged, without checking them here.
     */
    @Override
    public void onPurchaseSigned(String detail, String sign) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        sendPurchaseRecord(detail, sign);
    }

    /**
     * Does nothing until handleSyncAction has stored a config. Cost and reward prices are built
     * the same way but logged through separate calls.
     */
    @Override
    public void onInitComplete() {
        ConfigResponse.ItemLists config = pendingConfig;
        if (config != null) {
            if (config.costs != null) {
                List<ProductPrice> list = new LinkedList<>();
                for(ConfigResponse.NamedValue v : config.costs) {
                    String price = BillingManager.getProductPrice(v.value);
                    // Products for which BillingManager returns no price are skipped. If all are
                    // skipped, an empty list is still logged.
                    if (TextUtils.isEmpty(price)) continue;

                    ProductPrice product = new ProductPrice();
                    product.id = v.value;
                    product.price = price;
                    product.currency = BillingManager.getProductCurrency(v.value);
                    product.type = StringDecoder.decode(new byte[]{}, "");
                    list.add(product);
                }

                DelegatingLogger.getInstance().logCostPrices(list);
            }

            if (config.rewards != null) {
                List<ProductPrice> list = new LinkedList<>();
                for(ConfigResponse.NamedValue v : config.rewards) {
                    String price = BillingManager.getProductPrice(v.value);
                    if (TextUtils.isEmpty(price)) continue;

                    ProductPrice product = new ProductPrice();
                    product.id = v.value;
                    product.price = price;
                    product.currency = BillingManager.getProductCurrency(v.value);
                    product.type = StringDecoder.decode(new byte[]{}, "");
                    list.add(product);
                }

                DelegatingLogger.getInstance().logRewardPrices(list);
            }
        }
    }

    /**
     * Only CONFIG_LOADED leads to any work; every other action is ignored.
     */
    private void handleEvent(AppState.Action action) {
        switch(action) {
            case CONFIG_LOADED:
                handleSyncAction();
                break;

            default :
                break;
        }
    }

    /**
     * The order of steps matters. The user id and product ids reach the billing layer before
     * queryPurchases runs, and cached records are resent after that.
     */
    private void handleSyncAction() {
        ConfigResponse.ItemLists config = null;
        ConfigResponse.ConfigBody configResponse = RemoteConfig.getInstance().getConfigResponse();
        if (configResponse != null && configResponse.data != null && configResponse.data.itemLists != null) {
            config = configResponse.data.itemLists;

            pendingConfig = config;
        }

        if (config != null) {
            String[] reward = null;
            if (config.rewards != null) {
                // Each array has the size of its config list. It stays null when that list is
                // absent, and the null is passed straight to setProductIds.
                reward = new String[config.rewards.size()];
                for(int i=0; i<config.rewards.size(); ++i) {
                    reward[i] = config.rewards.get(i).value;
                }
            }

            String[] cost = null;
            if (config.costs != null) {
                cost = new String[config.costs.size()];
                for(int i=0; i<config.costs.size(); ++i) {
                    cost[i] = config.costs.get(i).value;
                }
            }

            String userId = UserManager.getInstance().getUserData().userId;
            BillingManager.setUserId(userId);
            BillingManager.setProductIds(cost, reward);
        }

        // Runs even when no config was found, in which case the billing layer keeps whatever
        // product ids it had before.
        BillingManager.queryPurchases();

        retryPendingRequests();

        // Requests two tags from the message client. A non-empty keyText in the reply is parsed as
        // order history.
        TagRequest packet = new TagRequest();
        List<String> tags = new LinkedList<>();
        tags.add(StringDecoder.decode(new byte[]{}, ""));
        tags.add(StringDecoder.decode(new byte[]{}, ""));
        packet.tags = tags;

        MessageClient.getInstance().request(
                StringDecoder.decode(new byte[]{}, ""),
                packet, new StateListener() {
                    @Override
                    public void onEvent(StringPair reply) {
                        if (!TextUtils.isEmpty(reply.keyText)) {
                            parseAndStoreOrders(reply.keyText);
                        }
                    }
                }
        );
    }

    /**
     * A non-zero code logs the server message and stops, and a null data section stops quietly.
     * Otherwise each article becomes an exchange entry carrying its id, exchanges and reward, and
     * the whole list is logged as one JSON string.
     */
    private void parseAndStoreOrders(String json) {
        ArticleResponse pack = com.appsflyer.GsonHolder.gson().fromJson(json, ArticleResponse.class);
        if (pack.code != 0) {
            Log.e(TAG, pack.message);
            return;
        }

        if (pack.data == null) return;

        List<ArticleResponse.Article> orders = pack.data.articles;
        if (orders != null && orders.size() > 0) {
            List<ExchangeListResponse.ExchangeEntry> list = new ArrayList<>();
            for (int i = 0; i < orders.size(); ++i) {
                ExchangeListResponse.ExchangeEntry entry = new ExchangeListResponse.ExchangeEntry();
                entry.id = orders.get(i).id;
                entry.details = orders.get(i).exchanges;
                entry.reward = orders.get(i).reward;
                list.add(entry);
            }

            DelegatingLogger.getInstance().logOrderHistory(com.appsflyer.GsonHolder.gson().toJson(list));
        }
    }

    /**
     * Counts one attempt event, then a second event only when send returns true. Missing fields
     * become empty strings through optString instead of throwing.
     */
    private void reportOrder(JSONObject obj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

        OrderReportRequest packet = new OrderReportRequest();
        packet.data.orderId = obj.optString(StringDecoder.decode(new byte[]{}, ""), "");
        packet.data.packageName = obj.optString(StringDecoder.decode(new byte[]{}, ""), "");
        packet.data.skuId = obj.optString(StringDecoder.decode(new byte[]{}, ""), "");
        packet.data.statusText = obj.optString(StringDecoder.decode(new byte[]{}, ""), "");
        if (WebSocketClient.getInstance().send(packet)) {
            AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    // 上报签名的购买记录, 并缓存以便重试
    private void sendPurchaseRecord(String detailedJson, String signature) {
        // The request is cached before it is sent, so it can be retried even when this send fails.
        // A later purchase with the same order id replaces the earlier entry.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

        PurchaseRecordRequest packet = new PurchaseRecordRequest();
        packet.data.purchaseData = detailedJson;
        packet.data.signature = signature;
        packet.data.packageName = AppGlobals.getContext().getPackageName();

        try {
            JSONObject json = new JSONObject(packet.data.purchaseData);
            String orderId = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
            // Purchases with no order id, or with JSON that cannot be parsed, are still sent but
            // never cached, so they are not retried.
            if (!TextUtils.isEmpty(orderId)) {
                pendingRequests.put(orderId, packet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (WebSocketClient.getInstance().send(packet)) {
            AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Linear scan that returns the first goods item whose id matches. TextUtils.equals treats two
     * nulls as equal, so a null productId matches an item with a null id.
     */
    GoodsListResponse.GoodsItem findRecordById(String productId) {
        List<GoodsListResponse.GoodsItem> items = null;
        if (TrackingManager.getInstance().config != null &&
                TrackingManager.getInstance().config.items != null) {
            items = TrackingManager.getInstance().config.items;
        }

        if (items == null || items.size() == 0) return null;

        for(GoodsListResponse.GoodsItem rec : items) {
            if (TextUtils.equals(rec.id, productId)) {
                return rec;
            }
        }

        return null;
    }

    /**
     * Subscription items are logged with their expiry in milliseconds and refreshed. Every other
     * item becomes a pending order unless its icon is already in the consumed set.
     */
    private void syncPurchases() {
        List<GoodsListResponse.GoodsItem> items = null;
        if (TrackingManager.getInstance().config != null &&
                TrackingManager.getInstance().config.items != null) {
            items = TrackingManager.getInstance().config.items;
        }

        if (items == null) return;

        List<SubscriptionInfo> attributionList = new LinkedList<>();
        List<com.appsflyer.PendingOrder> eventList = new LinkedList<>();

        // 读取本地已成功上报的记录列表
        HashSet<String> consumedIcons = loadConsumedOrders();
        Set<String> remoteIcons = new HashSet<>();
        for(GoodsListResponse.GoodsItem rec : items) {
            if (BillingManager.isSubscription(rec.id)) {
                SubscriptionInfo subscription = new SubscriptionInfo();
                subscription.id = rec.id;
                subscription.expireTime = rec.validSeconds * 1000L;
                attributionList.add(subscription);
                refreshRecord(rec);
            } else {
                remoteIcons.add(rec.icon);
                if (consumedIcons.contains(rec.icon)) {
                    continue;
                }

                com.appsflyer.PendingOrder order = new com.appsflyer.PendingOrder();
                order.id = rec.id;
                order.orderId = rec.icon;
                eventList.add(order);
            }
        }

        // 删除不需要的历史记录
        Iterator<String> historyIterator = consumedIcons.iterator();
        while(historyIterator.hasNext()) {
            String icon = historyIterator.next();
            if (!remoteIcons.contains(icon)) {
                // remove invalid
                historyIterator.remove();
            }
        }

        saveConsumedOrders(consumedIcons);

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        DelegatingLogger.getInstance().logPendingOrders(eventList);
        DelegatingLogger.getInstance().logSubscriptions(attributionList);
    }

    // 按消息类型分发
    private void dispatchResult(ReplyMessage result) {
        String type = result.type;
        int hashCode = type.hashCode();
        int kind;
        if (hashCode != -181021032) {
            if (hashCode != 1055950126) {
                if (hashCode == 2058727989 && type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    kind = 2;
                } else {
                    kind = -1;
                }
            } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                kind = 1;
            } else {
                kind = -1;
            }
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            kind = 0;
        } else {
            kind = -1;
        }

        switch(kind) {
            case 0:
                checkOrderPending(result);
                break;

            case 1:
                handleStatusResponse(result);
                break;

            case 2:
                handleOrderResponse(result);
                break;

            default:
                break;
        }
    }

    private void checkOrderPending(ReplyMessage result) {
        try {
            JSONObject json = new JSONObject(result.body);
            boolean hasError = json.has(StringDecoder.decode(new byte[]{}, ""));
            if (hasError) return;
        } catch (JSONException e) {
        }
    }

    /**
     * When an error object holds a code, code 0 counts an event. Without an error object, a second
     * key's string value is logged if present. Every exception is swallowed.
     */
    private void handleStatusResponse(ReplyMessage result) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject json = new JSONObject(result.body);
            boolean hasError = json.has(StringDecoder.decode(new byte[]{}, ""));
            if (hasError) {
                JSONObject errorObj = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                boolean hasCode = errorObj.has(StringDecoder.decode(new byte[]{}, ""));
                if (hasCode) {
                    int code = errorObj.getInt(StringDecoder.decode(new byte[]{}, ""));
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    if (code == 0) {
                        AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            } else {
                boolean hasRecvOrder = json.has(StringDecoder.decode(new byte[]{}, ""));
                if (hasRecvOrder) {
                    String message = json.getString(StringDecoder.decode(new byte[]{}, ""));
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + message);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This is the only place where server replies clear cached purchase records: 200 counts a
     * success and removes the order id, -1 removes it without counting, and any other code leaves
     * it cached for the next retry.
     */
    private void handleOrderResponse(ReplyMessage result) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject json = new JSONObject(result.body);
            boolean hasError = json.has(StringDecoder.decode(new byte[]{}, ""));
            if (hasError) {
                JSONObject errorObj = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                boolean hasCode = errorObj.has(StringDecoder.decode(new byte[]{}, ""));
                if (hasCode) {
                    int code = errorObj.getInt(StringDecoder.decode(new byte[]{}, ""));
                    if (code == 200) {
                        AnalyticsFacade.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

                        String orderId = errorObj.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            pendingRequests.remove(orderId);
                        }

                    } else if (code == -1) {
                        String orderId = errorObj.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            pendingRequests.remove(orderId);
                        }

                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    }
                }
            } else {
                boolean hasRecvOrder = json.has(StringDecoder.decode(new byte[]{}, ""));
                if (hasRecvOrder) {
                    String message = json.getString(StringDecoder.decode(new byte[]{}, ""));
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + message);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The map is copied first because sendPurchaseRecord puts entries back into pendingRequests.
     * Changing the map while iterating over it directly would throw
     * ConcurrentModificationException. An entry whose order id can be parsed is cached again under
     * the same key.
     */
    private void retryPendingRequests() {
        if (pendingRequests == null || pendingRequests.isEmpty()) return;

        Map<String, PurchaseRecordRequest> cloned = new HashMap<>(pendingRequests);
        for (Map.Entry<String, PurchaseRecordRequest> e : cloned.entrySet()) {
            String orderId = e.getKey();
            pendingRequests.remove(orderId);
            PurchaseRecordRequest packet = e.getValue();

            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            sendPurchaseRecord(packet.data.purchaseData, packet.data.signature);
        }

        cloned.clear();
    }

    /**
     * A missing or empty file does nothing. Loaded entries overwrite in-memory entries that have
     * the same order id, and read or parse errors are swallowed.
     */
    private void loadPendingRequests() {
        try {
            String jsonStr = AppUtils.readFile(AppGlobals.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (TextUtils.isEmpty(jsonStr)) return;

            HashMap<String, PurchaseRecordRequest> loadedRequests = com.appsflyer.GsonHolder.gson().fromJson(jsonStr, new TypeToken<HashMap<String, PurchaseRecordRequest>>(){}.getType());

            if (loadedRequests != null && !loadedRequests.isEmpty()) {
                pendingRequests.putAll(loadedRequests);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The whole map is written and then cleared from memory, so the file is the only copy until
     * loadPendingRequests runs. An empty map still serializes to a non-empty JSON string, so the
     * file is overwritten with it.
     */
    private void savePendingRequests() {
        try {
            if (pendingRequests != null) {
                String json = com.appsflyer.GsonHolder.gson().toJson(pendingRequests);
                if (!TextUtils.isEmpty(json)) {
                    AppUtils.writeFile(AppGlobals.getContext(), StringDecoder.decode(new byte[]{}, ""), json, true);
                    pendingRequests.clear(); //保存后清理内存
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to BillingManager and keeps no state of its own.
     */
    public boolean isBillingInitSuccess() {
        return BillingManager.isBillingInitSuccess();
    }

    /**
     * Paired with onPause: records saved when the activity pauses are read back into memory here.
     */
    public void onResume(Activity activity) {
        loadPendingRequests();
    }

    public void onPause(Activity activity) {
        savePendingRequests();
    }

    /**
     * Billing error codes are ignored.
     */
    @Override
    public void onErrorCode(int errorCode) {

    }
}
