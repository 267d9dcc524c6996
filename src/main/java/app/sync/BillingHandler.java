/*
 * Connects billing-library callbacks to the server socket and to an attribution logger. A purchase
 * arrives through onPurchaseJson or onPurchaseSigned and is either sent as a RawPurchase or
 * SignedPurchase request, or only tracked in pendingItems when the goods list still holds a valid
 * item for that product. Server replies and login-phase changes come back through the EventBus and
 * are routed by onEvent. Two stores outlive a session: the signed purchases awaiting
 * acknowledgement, written on pause and read on resume, and a file of already handled order ids
 * that consumeBillingIapPurchase and reconcilePurchases share.
 */
package app.sync;

import app.log.DelegatingLogger;
import app.socket.LoginFlow;
import app.socket.WebSocketClient;
import app.backend.RawPurchase;
import app.backend.IapPurchase;
import app.backend.SignedPurchase;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.core.AppUtils;
import app.events2.EventBus;
import app.events2.EventListener;
import app.events2.EventType;
import app.model.ConfigResponse;
import app.model.GoodsListResponse;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.UserManager;
import analytics.facade.AnalyticsFacade;
import crypto.XorCipher;
import protocol.ReplyMessage;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppGlobals;
import com.appsflyer.GsonHolder;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.SdkLog;
import com.appsflyer.SubscriptionInfo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles billing callbacks: sends purchases to the server, keeps track of
 * active goods and reports the purchase catalogue and orders to
 * DelegatingLogger.
 */
public class BillingHandler implements EventListener, PurchaseListener {
    /**
     * Lazily created by getInstance on the first call and kept for the process lifetime.
     */
    private static BillingHandler instance;

    /**
     * Item lists taken from RemoteConfig when the READY phase arrives; onInitComplete reads them,
     * and they stay null until that phase has run once.
     */
    public ConfigResponse.ItemLists config;

    /**
     * Log tag shared by every Log.v and SdkLog.d call in the class, assigned once in the static
     * block below.
     */
    private static String TAG = "";
    static { TAG = XorCipher.xorString(new byte[0], ""); }

    /** Singleton accessor. */
    public static BillingHandler getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (instance == null) {
            instance = new BillingHandler();
        }
        return instance;
    }

    // ── state ──────────────────────────────────────────────────
    /** Pending signed purchases awaiting server acknowledgement. */
    private Map<String, SignedPurchase> pendingPurchases = new HashMap<>();
    /** Server items currently active (not expired). */
    private final List<GoodsListResponse.GoodsItem> pendingItems = new LinkedList<>();

    /** Sends a consume request for the order unless it was already handled. */
    public void consumeBillingIapPurchase(String orderId) {
        // The stored set is consulted so an order id already sent is not sent a second time, even
        // across app restarts.
        HashSet<String> purchaseIds = loadPurchaseIds();
        if (purchaseIds.contains(orderId)) {
            return;
        }
        IapPurchase req = new IapPurchase();
        req.data.orderId = orderId;
        // The id is recorded only when the socket accepts the request, so a failed send leaves the
        // order free to be retried on a later call.
        if (WebSocketClient.getInstance().send(req)) {
            purchaseIds.add(orderId);
            savePurchaseIds(purchaseIds);
        }
    }

    /**
     * Parse a raw purchase JSON and either track the matching active item or
     * submit the purchase to the server.
     */
    @Override
    public void onPurchaseJson(String json) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        // Any parse failure, including a missing product field, which makes getString throw, lands
        // in the catch and the purchase is dropped without being submitted.
        try {
            JSONObject body = new JSONObject(json);
            // The value read here is matched against GoodsItem.id by findItemById.
            String productId = body.getString(XorCipher.xorString(new byte[]{(byte) 72, (byte) 20, (byte) 95, (byte) 83, (byte) 65, (byte) 91, (byte) 76, (byte) 47, (byte) 84}, ""));

            List<GoodsListResponse.GoodsItem> items = null;
            if (TrackingManager.getInstance().config != null
                    && TrackingManager.getInstance().config.items != null) {
                items = TrackingManager.getInstance().config.items;
            }

            // With no goods list at all there is nothing to compare against, so the purchase
            // always goes to the server.
            if (items == null || items.size() == 0) {
                Log.v(TAG, XorCipher.xorString(new byte[0], ""));
                submitPurchase(body);
            } else {
                GoodsListResponse.GoodsItem item = findItemById(productId);
                if (item == null) {
                    Log.v(TAG, XorCipher.xorString(new byte[0], ""));
                    submitPurchase(body);
                } else if (item.validSeconds * 1000L < SessionClock.getInstance().getElapsedTime()) {
                    Log.v(TAG, XorCipher.xorString(new byte[0], ""));
                    submitPurchase(body);
                } else {
                    Log.v(TAG, XorCipher.xorString(new byte[0], ""));
                    // A known and still-valid item is only tracked locally; no request is sent to
                    // the server on this path.
                    touchItem(item);
                }
            }

            boolean noItems = items == null || items.size() == 0;
            SdkLog.d(TAG, XorCipher.xorString(new byte[0], "") + noItems);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Handle an already-signed purchase by sending it to the server. */
    @Override
    public void onPurchaseSigned(String signedData, String signature) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        // The signed pair is recorded as pending before it is sent; see queueSignedPurchase.
        queueSignedPurchase(signedData, signature);
    }

    /**
     * Builds the purchase catalogue from the configured product ids and
     * forwards it to DelegatingLogger.
     */
    @Override
    public void onInitComplete() {
        // Nothing is logged until refreshConfig has stored item lists.
        if (config == null) return;

        if (config.costs != null) {
            List<ProductPrice> costs = new LinkedList<>();
            for (ConfigResponse.NamedValue nv : config.costs) {
                String price = BillingManager.getProductPrice(nv.value);
                // Products for which the billing manager returns no price are left out, so the
                // logged list can be shorter than config.costs or even empty, and it is still
                // logged.
                if (!TextUtils.isEmpty(price)) {
                    ProductPrice product = new ProductPrice();
                    product.id = nv.value;
                    product.price = price;
                    product.currency = BillingManager.getProductCurrency(nv.value);
                    product.type = XorCipher.xorString(new byte[0], "");
                    costs.add(product);
                }
            }
            // This call is made whenever config.costs is non-null; a null cost list skips it
            // entirely, and the reward block below is handled independently in the same way.
            DelegatingLogger.getInstance().logCostPrices(costs);
        }

        if (config.rewards != null) {
            List<ProductPrice> rewards = new LinkedList<>();
            for (ConfigResponse.NamedValue nv : config.rewards) {
                String price = BillingManager.getProductPrice(nv.value);
                if (!TextUtils.isEmpty(price)) {
                    ProductPrice product = new ProductPrice();
                    product.id = nv.value;
                    product.price = price;
                    product.currency = BillingManager.getProductCurrency(nv.value);
                    product.type = XorCipher.xorString(new byte[0], "");
                    rewards.add(product);
                }
            }
            DelegatingLogger.getInstance().logRewardPrices(rewards);
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingManager.isBillingInitSuccess();
    }

    public void init() {}

    /**
     * Bind the billing manager to the host Activity and register EventBus
     * listeners.
     */
    public void register(Activity host) {
        // The billing manager gets this object as its PurchaseListener before the three event
        // types are subscribed; onEvent receives nothing until this has run.
        BillingManager.init(host, this);
        EventBus.getInstance().addListener(this, EventType.REPLY_MESSAGE);
        EventBus.getInstance().addListener(this, EventType.PHASE_CHANGED);
        EventBus.getInstance().addListener(this, EventType.GOODS_UPDATED);
    }

    /** Resume listener — reload any pending purchases queued before pause. */
    public void onResume(Activity host) {
        // Entries read from disk are merged into the in-memory map, and a stored entry replaces
        // any in-memory entry with the same order id.
        loadPendingPurchases();
    }

    /** Pause listener — persist pending purchases before backgrounding. */
    public void onPause(Activity host) {
        // Saving also empties the in-memory map, so between pause and resume pending purchases
        // exist only on disk.
        savePendingPurchases();
    }

    // ── billing errors ─────────────────────────────────────────
    /** Billing error callback; ignored. */
    @Override
    public void onErrorCode(int code) {}

    // ── private helpers ────────────────────────────────────────

    GoodsListResponse.GoodsItem findItemById(String id) {
        // Reads the same TrackingManager goods list that onPurchaseJson and reconcilePurchases
        // read, and returns null when that list is missing or empty.
        List<GoodsListResponse.GoodsItem> list = null;
        if (TrackingManager.getInstance().config != null
                && TrackingManager.getInstance().config.items != null) {
            list = TrackingManager.getInstance().config.items;
        }
        if (list == null || list.size() == 0) {
            return null;
        }
        for (GoodsListResponse.GoodsItem item : list) {
            // TextUtils.equals treats two nulls as equal, so a null id matches the first item
            // whose id is also null.
            if (TextUtils.equals(item.id, id)) {
                return item;
            }
        }
        return null;
    }

    /** Keeps a still-valid item in the active list (moved to the end). */
    private void touchItem(GoodsListResponse.GoodsItem item) {
        if (item.validSeconds * 1000L >= SessionClock.getInstance().getElapsedTime()) {
            // Removing before adding moves an already tracked item to the tail instead of adding a
            // duplicate; LinkedList.remove matches by equals.
            pendingItems.remove(item);
            pendingItems.add(item);
            SdkLog.d(TAG, XorCipher.xorString(new byte[0], "") + item.id);
        } else {
            SdkLog.d(TAG, XorCipher.xorString(new byte[0], "") + item.id);
        }
    }

    /**
     * Each content object is cast to the type that belongs to its event, so a publisher must send
     * a ReplyMessage for REPLY_MESSAGE and a LoginFlow.Phase for PHASE_CHANGED.
     */
    @Override
    public void onEvent(EventType type, Object content) {
        switch (type) {
            case REPLY_MESSAGE:
                dispatchMessage((ReplyMessage) content);
                break;
            case PHASE_CHANGED:
                handleEvent((LoginFlow.Phase) content);
                break;
            case GOODS_UPDATED:
                reconcilePurchases();
                break;
            default:
                break;
        }
    }

    /**
     * Only the READY phase has an effect; every other phase is ignored.
     */
    private void handleEvent(LoginFlow.Phase phase) {
        switch (phase) {
            case READY:
                refreshConfig();
                break;
            default:
                break;
        }
    }

    private void refreshConfig() {
        ConfigResponse.ConfigBody rawConfig = RemoteConfig.getInstance().getConfigResponse();
        ConfigResponse.ItemLists newConfig = null;
        // When any level of the response is null, the previously stored config is kept unchanged.
        if (rawConfig != null && rawConfig.data != null && rawConfig.data.itemLists != null) {
            newConfig = rawConfig.data.itemLists;
            this.config = newConfig;
        }
        // Each id array stays null when its list is null; for example rewards holding values a and
        // b gives rewardIds {a, b}.
        if (newConfig != null) {
            String[] rewardIds = null;
            String[] costIds = null;
            if (newConfig.rewards != null) {
                rewardIds = new String[newConfig.rewards.size()];
                for (int i = 0; i < newConfig.rewards.size(); i++) {
                    rewardIds[i] = newConfig.rewards.get(i).value;
                }
            }
            if (newConfig.costs != null) {
                costIds = new String[newConfig.costs.size()];
                for (int i = 0; i < newConfig.costs.size(); i++) {
                    costIds[i] = newConfig.costs.get(i).value;
                }
            }
            BillingManager.setUserId(UserManager.getInstance().getUserData().userId);
            BillingManager.setProductIds(costIds, rewardIds);
        }
        // The purchase query and the resend of pending purchases run on every READY phase, even
        // when no new config was found.
        BillingManager.queryPurchases();
        flushPendingPurchases();
    }

    /** Sends a raw purchase JSON to the server for verification. */
    private void submitPurchase(JSONObject purchaseJson) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
        RawPurchase req = new RawPurchase();
        // optString with a fallback of an empty string means a missing field becomes an empty
        // value in the request instead of throwing.
        req.data.orderId = purchaseJson.optString(XorCipher.xorString(new byte[0], ""), "");
        req.data.packageName = purchaseJson.optString(XorCipher.xorString(new byte[0], ""), "");
        req.data.purchaseData = purchaseJson.optString(XorCipher.xorString(new byte[0], ""), "");
        req.data.signature = purchaseJson.optString(XorCipher.xorString(new byte[0], ""), "");
        // The second count event is sent only when the socket accepts the request, so the two
        // counters together separate attempts from successful sends.
        if (WebSocketClient.getInstance().send(req)) {
            AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
        }
    }

    /** Signed purchase — remember it as pending and send it to the server. */
    private void queueSignedPurchase(String signedData, String signature) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
        SignedPurchase req = new SignedPurchase();
        req.data.signedData = signedData;
        req.data.signature = signature;
        req.data.packageName = AppGlobals.getContext().getPackageName();
        // Pending purchases are keyed by the order id inside the signed data.
        try {
            // An unparsable payload is still sent to the server below but is not kept in
            // pendingPurchases, so it will not be resent later.
            JSONObject orderObj = new JSONObject(req.data.signedData);
            String orderId = orderObj.optString(XorCipher.xorString(new byte[0], ""), "");
            if (!TextUtils.isEmpty(orderId)) {
                pendingPurchases.put(orderId, req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The entry was stored before this send, so it stays pending whether or not the send
        // succeeds, and is removed only by handleRemovalResponse.
        if (WebSocketClient.getInstance().send(req)) {
            AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
        }
    }

    /**
     * Reports active subscriptions and not yet handled orders from the
     * goods list to DelegatingLogger.
     */
    private void reconcilePurchases() {
        List<GoodsListResponse.GoodsItem> srcItems = null;
        if (TrackingManager.getInstance().config != null
                && TrackingManager.getInstance().config.items != null) {
            srcItems = TrackingManager.getInstance().config.items;
        }
        // An empty list still passes this check and then prunes every stored order id.
        if (srcItems == null) {
            return;
        }
        List<SubscriptionInfo> attrList = new LinkedList<>();
        List<PendingOrder> purchaseList = new LinkedList<>();
        // This is the same set consumeBillingIapPurchase uses to skip orders it has already sent.
        HashSet<String> purchaseIds = loadPurchaseIds();
        Set<String> activeIds = new HashSet<>();
        for (GoodsListResponse.GoodsItem item : srcItems) {
            // Subscription items are reported with their validity converted to milliseconds and
            // are also refreshed in pendingItems by touchItem.
            if (BillingManager.isSubscription(item.id)) {
                SubscriptionInfo attr = new SubscriptionInfo();
                attr.id = item.id;
                attr.expireTime = item.validSeconds * 1000L;
                attrList.add(attr);
                touchItem(item);
            } else {
                // For non-subscription goods the icon field serves as the order id, both for the
                // active set and for the reported PendingOrder.
                activeIds.add(item.icon);
                // Orders are reported here without being added to the stored set; they enter it
                // only once consumeBillingIapPurchase sends them.
                if (!purchaseIds.contains(item.icon)) {
                    PendingOrder order = new PendingOrder();
                    order.id = item.id;
                    order.orderId = item.icon;
                    purchaseList.add(order);
                }
            }
        }
        // Prune local ids that aren't in the active set.
        Iterator<String> it = purchaseIds.iterator();
        // For example stored ids {A, B} and active icons {B, C} report C as pending, drop A, and
        // save {B}.
        while (it.hasNext()) {
            if (!activeIds.contains(it.next())) {
                it.remove();
            }
        }
        savePurchaseIds(purchaseIds);
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        DelegatingLogger.getInstance().logPendingOrders(purchaseList);
        DelegatingLogger.getInstance().logSubscriptions(attrList);
    }

    /** Dispatches an incoming reply message to the handler for its type. */
    private void dispatchMessage(ReplyMessage msg) {
        // The type is compared with four constants in order; a type matching none of them is
        // ignored.
        String type = msg.type;
        if (type.equals(XorCipher.xorString(new byte[0], ""))) {
            checkResponseFlag(msg);
        } else if (type.equals(XorCipher.xorString(new byte[0], ""))) {
            handleStatusResponse(msg);
        } else if (type.equals(XorCipher.xorString(new byte[0], ""))) {
            pruneExpiredItems(msg.body);
        } else if (type.equals(XorCipher.xorString(new byte[0], ""))) {
            handleRemovalResponse(msg);
        }
    }

    private void checkResponseFlag(ReplyMessage msg) {
        try {
            JSONObject json = new JSONObject(msg.body);
            if (json.has(XorCipher.xorString(new byte[0], ""))) {
                return;
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Parse errors and missing fields are swallowed, so a malformed reply only loses its log line.
     */
    private void handleStatusResponse(ReplyMessage msg) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        try {
            JSONObject json = new JSONObject(msg.body);
            if (json.has(XorCipher.xorString(new byte[0], ""))) {
                JSONObject inner = json.getJSONObject(XorCipher.xorString(new byte[0], ""));
                if (inner.has(XorCipher.xorString(new byte[0], ""))) {
                    int res = inner.getInt(XorCipher.xorString(new byte[0], ""));
                    Log.v(TAG, XorCipher.xorString(new byte[0], "") + res);
                    // Only a result of 0 counts as a success event; any other value is only
                    // logged.
                    if (res == 0) {
                        AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
                    }
                }
            } else if (json.has(XorCipher.xorString(new byte[0], ""))) {
                String msgContent = json.getString(XorCipher.xorString(new byte[0], ""));
                Log.v(TAG, XorCipher.xorString(new byte[0], "") + msgContent);
            }
        } catch (Exception e) {
            // swallowed
        }
    }

    /**
     * Drops tracked items whose validity has passed and queries purchases
     * again if any were dropped.
     */
    private void pruneExpiredItems(String json) {
        // A body containing the checked key ends processing early, while a body that is not JSON
        // at all still goes on to the pruning below.
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has(XorCipher.xorString(new byte[0], "")))
                return;
        } catch (JSONException e) {
            // fall through
        }
        boolean changed = false;
        // The iterator's own remove is used because removing from the list during a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<GoodsListResponse.GoodsItem> it = pendingItems.iterator(); it.hasNext(); ) {
            GoodsListResponse.GoodsItem item = it.next();
            if (item.validSeconds * 1000L < SessionClock.getInstance().getElapsedTime()) {
                it.remove();
                changed = true;
            }
        }
        // Purchases are queried again only when at least one item expired, so that its product can
        // be bought or reported once more.
        if (changed) {
            BillingManager.queryPurchases();
        }
    }

    /** Removes acknowledged orders from the pending purchases. */
    private void handleRemovalResponse(ReplyMessage msg) {
        Log.v(TAG, XorCipher.xorString(new byte[0], ""));
        try {
            JSONObject json = new JSONObject(msg.body);
            if (json.has(XorCipher.xorString(new byte[0], ""))) {
                JSONObject inner = json.getJSONObject(XorCipher.xorString(new byte[0], ""));
                if (inner.has(XorCipher.xorString(new byte[0], ""))) {
                    int status = inner.getInt(XorCipher.xorString(new byte[0], ""));
                    // Status 200 removes the order and counts a success; status -1 removes it
                    // without counting; any other status leaves the order pending, so it is sent
                    // again at the next flushPendingPurchases.
                    if (status == 200) {
                        AnalyticsFacade.sendCountEvent(XorCipher.xorString(new byte[0], ""), 1, true);
                        String orderId = inner.optString(XorCipher.xorString(new byte[0], ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, XorCipher.xorString(new byte[0], "") + status);
                            pendingPurchases.remove(orderId);
                        }
                    } else if (status == -1) {
                        String orderId = inner.optString(XorCipher.xorString(new byte[0], ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, XorCipher.xorString(new byte[0], "") + status);
                            pendingPurchases.remove(orderId);
                        }
                    } else {
                        Log.v(TAG, XorCipher.xorString(new byte[0], "") + status);
                    }
                }
            } else if (json.has(XorCipher.xorString(new byte[0], ""))) {
                Log.v(TAG, XorCipher.xorString(new byte[0], "")
                        + json.getString(XorCipher.xorString(new byte[0], "")));
            }
        } catch (Exception e) {
            // swallowed
        }
    }

    // ── pending-purchase persistence ──────────────────────────

    /** Save the set of already-attributed order ids. */
    private boolean savePurchaseIds(HashSet<String> ids) {
        // The set is written as Gson JSON, and any exception turns into a false return value.
        try {
            AppUtils.writeFile(AppGlobals.getContext(),
                    XorCipher.xorString(new byte[0], ""),
                    GsonHolder.gson().toJson(ids), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Load the set of already-attributed order ids. */
    private HashSet<String> loadPurchaseIds() {
        // A missing file, unreadable content or a parse failure all produce an empty set, which
        // means no order counts as already handled.
        try {
            String buffer = AppUtils.readFile(
                    AppGlobals.getContext(),
                    XorCipher.xorString(new byte[0], ""),
                    true);
            HashSet<String> result = GsonHolder.gson().fromJson(buffer,
                    new TypeToken<Set<String>>() {}.getType());
            // Gson returns null for null or empty input, so that case also becomes an empty set.
            return result == null ? new HashSet<>() : result;
        } catch (Exception ignored) {
            return new HashSet<>();
        }
    }

    /** Persist in-memory pending purchases (on pause). */
    private void savePendingPurchases() {
        // When the write throws, the clear below is skipped and the entries remain in memory.
        try {
            if (pendingPurchases == null) return;
            String json = GsonHolder.gson().toJson(pendingPurchases);
            if (TextUtils.isEmpty(json)) return;
            AppUtils.writeFile(AppGlobals.getContext(),
                    XorCipher.xorString(new byte[0], ""), json, true);
            // Clearing after the write avoids resending the same entries twice after
            // loadPendingPurchases merges the file back in.
            pendingPurchases.clear();
        } catch (Exception ignored) {
        }
    }

    /** Reload persisted pending purchases (on resume). */
    private void loadPendingPurchases() {
        try {
            String json = AppUtils.readFile(AppGlobals.getContext(),
                    XorCipher.xorString(new byte[0], ""), true);
            if (TextUtils.isEmpty(json)) return;
            HashMap<String, SignedPurchase> stored = GsonHolder.gson().fromJson(json,
                    new TypeToken<HashMap<String, SignedPurchase>>() {}.getType());
            // A missing file or a stored empty map leaves the in-memory map as it is.
            if (stored != null && !stored.isEmpty()) {
                pendingPurchases.putAll(stored);
            }
        } catch (Exception ignored) {
        }
    }

    /** Re-send any pending signed purchases (after config reload). */
    private void flushPendingPurchases() {
        if (pendingPurchases == null || pendingPurchases.isEmpty()) return;
        // Iteration runs over a copy because queueSignedPurchase puts entries back into
        // pendingPurchases, which would break an iterator over the live map.
        Map<String, SignedPurchase> copy = new HashMap<>(pendingPurchases);
        for (Map.Entry<String, SignedPurchase> e : copy.entrySet()) {
            // Each entry is removed and then re-added by queueSignedPurchase under the order id
            // parsed from its signed data, so an entry whose data yields no order id is sent once
            // more but is not kept.
            pendingPurchases.remove(e.getKey());
            SignedPurchase purchase = e.getValue();
            Log.v(TAG, XorCipher.xorString(new byte[0], ""));
            queueSignedPurchase(purchase.data.signedData, purchase.data.signature);
        }
    }
}
