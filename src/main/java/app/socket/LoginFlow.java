package app.socket;

import com.appsflyer.GsonHolder;

import org.json.JSONObject;

import analytics.facade.AnalyticsFacade;
import app.core.AppInfo;
import app.core.DeviceInfo;
import app.events.EventNames;
import app.events2.EventBus;
import app.events2.EventType;
import app.model.GoodsListResponse;
import app.model.UpdateResponse;
import app.net2.HandlerKeys;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.UserManager;

import com.appsflyer.AppGlobals;

/**
 * The new-mode login over WebSocketClient: once the handshake is done it logs in on
 * CONN_HANDLER_LOGIN, applies the login reply (UpdateResponse) to UserManager, RemoteConfig and
 * TrackingManager, dispatches PHASE_CHANGED READY, then asks for the goods list
 * (USER_HANDLER_GOODS_LIST), applies it and dispatches GOODS_UPDATED.
 */
public class LoginFlow {

    public enum Phase {
        READY
    }

    private static final LoginFlow INSTANCE = new LoginFlow();

    private Phase phase;

    public static LoginFlow getInstance() {
        return INSTANCE;
    }

    public Phase getPhase() {
        return phase;
    }

    public void onHandshake() {
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_HANDSHAKE_SUCCEED, 1, true);
        login();
    }

    public void login() {
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_LOGIN_START, 1, true);
        WebSocketClient.getInstance().request(HandlerKeys.CONN_HANDLER_LOGIN, loginBody(),
                packet -> onLogin(String.valueOf(packet.getExtras())));
    }

    /** What a login tells the server: this device and this build. */
    public static String loginBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", DeviceInfo.getAndroidIdFromApp());
            body.put("packageName", AppGlobals.getContext().getPackageName());
            body.put("versionCode", AppInfo.getVersionCode(AppGlobals.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public void onLogin(String json) {
        UpdateResponse response = GsonHolder.gson().fromJson(json, UpdateResponse.class);
        if (response == null || response.data == null) {
            return;
        }
        UserManager.getInstance().setUserData(response.data);
        RemoteConfig.getInstance().onResponse(response);
        if (response.data.goodsState != null) {
            applyGoodsState(response.data.goodsState);
        }
        AnalyticsFacade.sendCountEvent(EventNames.EVENT_NEW_LOGIN_SUCCEED, 1, true);
        phase = Phase.READY;
        EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, phase);
        WebSocketClient.getInstance().request(HandlerKeys.USER_HANDLER_GOODS_LIST, "{}",
                packet -> onGoodsList(String.valueOf(packet.getExtras())));
    }

    public void onGoodsList(String json) {
        GoodsListResponse response = GsonHolder.gson().fromJson(json, GoodsListResponse.class);
        if (response == null || response.data == null) {
            return;
        }
        try {
            TrackingManager.getInstance().applyGlobalConfig(response.data,
                    new JSONObject(GsonHolder.gson().toJson(response.data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response.data.state != null) {
            applyGoodsState(response.data.state);
        }
        EventBus.getInstance().dispatch(EventType.GOODS_UPDATED, response.data);
    }

    private void applyGoodsState(GoodsListResponse.GoodsListState state) {
        try {
            TrackingManager.getInstance().applyConfig(state, new JSONObject(GsonHolder.gson().toJson(state)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hands the session's state to the listeners again, now that the game is ready for it. */
    public void flush() {
        if (phase == Phase.READY) {
            EventBus.getInstance().dispatch(EventType.PHASE_CHANGED, phase);
            EventBus.getInstance().dispatch(EventType.GOODS_UPDATED, TrackingManager.getInstance().getGlobalConfig());
        }
    }
}
