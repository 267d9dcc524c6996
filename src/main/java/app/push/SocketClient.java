/*
 * Runs the client side of a framed push protocol over the shared ConnectionManager. sendHandshake
 * sends a type-1 frame, and the type-1 reply goes to handleLogin, which checks a code, applies
 * heartbeat timing and route/proto tables, sends a type-2 frame, marks the client connected and
 * notifies loginListener. request numbers each call, stores its command and callback under that id
 * and sends a type-4 frame. Incoming type-4 frames are decoded, their route is restored, and the
 * matching callback is run and removed, while push packets also go to pushCallbacks by route.
 * Heartbeats are type-3 frames reposted on a main-looper Handler.
 */
package app.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.codec.FrameUtil;
import app.codec.PacketCodec;
import app.connection.ConnectionManager;
import app.protocol.ProtocolException;
import app.security.ProtobufCodec;
import app.util.StringDecoder;
import app.websocket.DisconnectListener;
import app.websocket.ErrorListener;
import app.websocket.HandshakeFactory;
import app.websocket.MessageListener;
import app.websocket.ResponseCallback;
import app.websocket.ServerEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {
    /**
     * Controls only logVerbose; the direct Log.v calls elsewhere always log.
     */
    private boolean verboseLogging = false;
    private final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Raised before each request, so the first id is 1. Ids above zero are encoded as requests,
     * and only those ids are looked up in pendingRequestNames on decode.
     */
    private int requestCounter;
    private LoginListener loginListener;
    private ServerEventListener eventListener;
    private ErrorListener errorListener;
    private MessageListener messageListener;
    /**
     * Once set, it is never cleared, and handleLogin stops calling loginListener.
     */
    private boolean recycled;


    /**
     * Set to true only at the end of a successful handleLogin. close and notifyDisconnect clear
     * it.
     */
    private boolean connected;

    /**
     * Drops the message and login listeners and cancels the pending heartbeat. The other listeners
     * and the request and push maps are kept.
     */
    public void recycle() {
        this.recycled = true;
        this.messageListener = null;
        this.loginListener = null;
        this.mHandler.removeCallbacks(this.mRunnable);
    }

    /**
     * Only clears the flag and stops heartbeats; nothing is sent through ConnectionManager.
     */
    public void close() {
        this.connected = false;
        this.mHandler.removeCallbacks(this.mRunnable);
    }

    public boolean isConnected() {
        return this.connected;
    }

    private boolean sendRaw(byte[] frame) {
        return ConnectionManager.getInstance().send(frame);
    }

    /**
     * Creates the codec here if it is missing, because applyConfig configures the codec only when
     * it already exists. Any failure is printed and not rethrown.
     */
    public void sendHandshake() {
        Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));
        if (this.codec == null) {
            this.codec = new ProtobufCodec();
        }

        try {
            byte[] frame = FrameUtil.wrapFrame(1, FrameUtil.encodeUtf8(HandshakeFactory.createHandshake().toString()));
            sendRaw(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads message.array(), so the buffer must be array-backed. Frame types other than 1, 3, 4
     * and 5 are ignored, but they still refresh the activity deadline below.
     */
    public void onMessage(ByteBuffer message) {
        FrameUtil.Frame response = FrameUtil.parseFrame(message.array());
        int type = response.getType();
        switch (type) {
            case 1:
                try {
                    this.handleLogin(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    this.handleHeartbeat(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    this.handleResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                this.handleKick(response);
                break;
        }
        // Every incoming frame pushes the deadline forward when a timeout is set. For example,
        // timeoutMs 30000 received at time T gives T+30000.
        if (this.timeoutMs > 0) {
            this.lastActivityDeadline = new Date().getTime() + this.timeoutMs;
        }
    }

    public void notifyDisconnect(int code, String reason) {
        Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));
        this.connected = false;
        if (this.disconnectListener != null) {
            this.disconnectListener.onClosed(code, reason);
        }
    }

    public void notifyError(String reason) {
        Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));
        if (this.errorListener != null) {
            this.errorListener.onError(reason);
        }
    }

    /**
     * The name and callback are stored before sending so that a fast reply can find them. A send
     * failure, including the IllegalStateException from sendRequestPacket, is reported through
     * notifyError instead of being thrown.
     */
    public void request(String cmd, String json, ResponseCallback cb) {
        this.logVerbose(StringDecoder.decode(new byte[]{}, "") + json);

        try {
            requestCounter++;
            this.pendingRequestNames.put(requestCounter, cmd);
            this.pendingCallbacks.put(requestCounter, cb);
            this.sendRequestPacket(requestCounter, cmd, json);
        } catch (Exception e) {
            this.notifyError(String.valueOf(e));
        }

    }

    /**
     * Stores the callback under the short wire name when nameMap maps tagName. For example,
     * {"chat.push":"7"} stores it under "7". Otherwise it uses tagName itself. The mapping only
     * applies after applyConfig has filled nameMap.
     */
    public void registerPush(String tagName, ResponseCallback callback) {
        try {
            String mapped;
            if (this.nameMap != null && this.nameMap.has(tagName)) {
                mapped = this.nameMap.get(tagName).toString();
            } else {
                mapped = tagName;
            }
            this.pushCallbacks.put(mapped, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the encoded packet as a type-4 frame. It throws when ConnectionManager reports that
     * the frame was not sent.
     */
    public void sendRequestPacket(int id, String cmd, String json)
            throws ProtocolException, JSONException, InterruptedException {
        byte[] packet = this.buildRequest(id, cmd, json);
        byte[] frame = FrameUtil.wrapFrame(4, packet);
        if (!sendRaw(frame)) {
            throw new IllegalStateException("not sent: " + cmd);
        }
    }

    /**
     * Does nothing when heartbeats are disabled. Otherwise it resets the deadline and passes the
     * frame body, decoded as UTF-8, to messageListener.
     */
    private void handleHeartbeat(FrameUtil.Frame frame) throws InterruptedException {
        if (this.heartbeatIntervalMs == 0) {
            return;
        }
        this.lastActivityDeadline = new Date().getTime() + this.timeoutMs;
        try {
            String message = FrameUtil.decodeUtf8(frame.getBody());
            if (this.messageListener != null) {
                this.messageListener.onMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends a heartbeat frame and schedules the next one.
    private void scheduleHeartbeat() {
        // A zero interval disables heartbeats and also ends the repost loop, because nothing posts
        // mRunnable again.
        if (this.heartbeatIntervalMs == 0) {
            return;
        }
        try {
            this.sendRaw(FrameUtil.wrapFrame(3, null));
            // Removing the callback before posting keeps at most one pending heartbeat. With an
            // interval of 20000, the next frame goes out 20 s later.
            this.mHandler.removeCallbacks(this.mRunnable);
            this.mHandler.postDelayed(this.mRunnable, this.heartbeatIntervalMs);
        } catch (Exception e) {
        }
    }

    /**
     * Milliseconds; zero means heartbeats are off. All three values are set by applySettings and
     * onMessage.
     */
    private long heartbeatIntervalMs = 0;
    private long timeoutMs = 0;
    private long lastActivityDeadline = 0;

    /**
     * Calls scheduleHeartbeat, which reposts this same runnable, forming the heartbeat loop.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            scheduleHeartbeat();
        }
    };
    /**
     * Bound to the main looper, so heartbeats are sent on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Wrapped so that each single put, get or remove is synchronized. pushCallbacks is a plain
     * HashMap.
     */
    private Map<Integer, String> pendingRequestNames = Collections.synchronizedMap(new HashMap<Integer, String>());
    private Map<Integer, ResponseCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<Integer, ResponseCallback>());
    private Map<String, ResponseCallback> pushCallbacks = new HashMap<String, ResponseCallback>();

    /**
     * Finds the request callback by packet id. The entries are removed after the callback runs, so
     * each id is answered at most once. A push packet is then also passed to dispatchPush.
     */
    private void handleResponse(FrameUtil.Frame frame) throws ProtocolException, JSONException {
        PacketCodec.Packet response = this.decodeResponse(frame.getBody());
        Log.v(this.TAG, StringDecoder.decode(new byte[]{}, "") + response.getRouteAlias());
        this.logVerbose(StringDecoder.decode(new byte[]{}, "") + response.describe());
        int id = response.getId();
        int type = response.getType();
        ResponseCallback callback = this.pendingCallbacks.get(id);
        if (callback != null) {
            callback.onResponse(response);
        } else {
            if (type != PacketCodec.TYPE_PUSH) {
                this.logVerbose(StringDecoder.decode(new byte[]{}, ""));
            }
        }

        this.pendingCallbacks.remove(id);
        this.pendingRequestNames.remove(id);

        // type 3 is a server push
        if (type == PacketCodec.TYPE_PUSH) {
            this.dispatchPush(response);
        }
    }

    /**
     * The route here is the one set in decodeBody, so it is the full name when the wire route was
     * compressed. An empty route is logged as an error and dropped.
     */
    private void dispatchPush(PacketCodec.Packet packet) {
        String label = packet.getRoute();
        if (TextUtils.isEmpty(label)) {
            Log.e(this.TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        ResponseCallback callback = this.pushCallbacks.get(label);
        if (callback != null) {
            callback.onResponse(packet);
            return;
        }
        this.logVerbose(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * For an id above zero that is still pending, the route becomes the command originally sent.
     * If the stored name is null, it throws ProtocolException. The body is then decoded into
     * extras.
     */
    private PacketCodec.Packet decodeResponse(byte[] payload) throws ProtocolException, JSONException {
        PacketCodec.Packet packet = PacketCodec.decodePacket(payload);
        if (packet.getId() > 0) {
            int id = packet.getId();
            if (this.pendingRequestNames != null && this.pendingRequestNames.containsKey(id)) {
                packet.setRoute(this.pendingRequestNames.get(id));
                if (packet.getRoute() == null) {
                    throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""));
                }
            }
        }

        packet.setExtras(this.decodeBody(packet));
        return packet;
    }

    /**
     * An id of zero or less builds a notify packet, and anything else builds a request. The proto
     * check uses the full tag before mapping. For example, tag "a.b" mapped to "3" gives
     * encodePacket(id, TYPE_REQUEST, 1, "3", body).
     */
    private byte[] buildRequest(int packetId, String tag, String json) throws ProtocolException, JSONException {
        boolean isNotify = packetId <= 0;
        boolean compressRoute = false;
        byte[] body;

        if (this.encodeProtos != null && this.encodeProtos.has(tag)) {
            body = this.codec.encode(tag, json);
        } else {
            body = FrameUtil.encodeUtf8(json);
        }

        // the server may assign a short wire name to a command
        String wireTag = tag;
        if (this.nameMap != null && this.nameMap.has(tag)) {
            wireTag = this.nameMap.get(tag).toString();
            compressRoute = true;
        }

        return PacketCodec.encodePacket(packetId, isNotify ? PacketCodec.TYPE_NOTIFY : PacketCodec.TYPE_REQUEST, compressRoute ? 1 : 0, wireTag, body);
    }

    /**
     * A compressed route is turned back into the full name via reverseNameMap. If the map or its
     * entry is missing, an empty JSONObject is returned without decoding the body.
     */
    private JSONObject decodeBody(PacketCodec.Packet packet) throws ProtocolException, JSONException {
        String tag = packet.getRoute();
        String selectedName;
        JSONObject json = null;

        if (packet.getCompressRoute() > 0) {
            if (this.reverseNameMap == null || this.reverseNameMap.isNull(tag)) {
                return new JSONObject();
            }

            if (this.reverseNameMap.has(tag)) {
                selectedName = this.reverseNameMap.getString(tag);
            } else {
                selectedName = null;
            }
            tag = selectedName;
            packet.setRoute(tag);
        }

        // Uses the proto codec when decodeProtos lists the route. Otherwise it parses the UTF-8
        // body as a JSON object, and a body that is not an object throws JSONException, which
        // onMessage catches.
        if (this.decodeProtos != null && this.decodeProtos.has(tag)) {
            json = new JSONObject(this.codec.decode(tag, packet.getBody()));
        } else {
            String text = FrameUtil.decodeUtf8(packet.getBody());
            json = new JSONObject(text);
        }
        return json;
    }

    private void handleKick(FrameUtil.Frame frame) {
        System.out.println(StringDecoder.decode(new byte[]{}, ""));
        if (this.eventListener != null) {
            this.eventListener.onKick();
        }
    }

    /**
     * Returns without acknowledging when the code field is null or the code equals codeOther or
     * codeError. Only other codes lead to the type-2 frame and the connected state.
     */
    private void handleLogin(FrameUtil.Frame frame) throws JSONException, InterruptedException {
        Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));

        String text = FrameUtil.decodeUtf8(frame.getBody());
        JSONObject json = new JSONObject(text);

        this.logVerbose(StringDecoder.decode(new byte[]{}, "") + text);

        if (json.isNull(keyCodeField)) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        int code = json.getInt(keyCodeField);
        if (HandshakeFactory.codeOther == code) {
            Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (HandshakeFactory.codeError == code) {
            Log.v(this.TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Settings and tables are applied before the acknowledgement and onLogin, so heartbeats
        // and route maps are ready when the listener runs.
        this.applySettings(json);
        byte[] confirmFrame = FrameUtil.wrapFrame(2, null);
        sendRaw(confirmFrame);

        // Set whether or not sendRaw reported success.
        this.connected = true;
        if (this.loginListener != null && !this.recycled) {
            this.loginListener.onLogin(this, json);
        }
    }

    /**
     * nameMap maps full route names to wire names and reverseNameMap is its inverse. Both proto
     * tables are keyed by full route name, and all are filled by applyConfig.
     */
    private int configFlags;
    private JSONObject serverConfig;
    private ProtobufCodec codec;
    private JSONObject reverseNameMap;
    private JSONObject nameMap;
    private JSONObject decodeProtos;
    private JSONObject encodeProtos;
    /**
     * Shared JSON keys; keyCodeField alone is not final and is read by handleLogin.
     */
    public static final String keyTypeField = StringDecoder.decode(new byte[]{}, "");
    public static final String keyBodyField = StringDecoder.decode(new byte[]{}, "");
    public static String keyCodeField = StringDecoder.decode(new byte[]{}, "");

    /**
     * If the settings object is absent, heartbeat and timeout both default to 15 s. If it is
     * present but its interval is null, both are 0. Otherwise the interval is given in seconds and
     * the timeout is twice the interval. For example, 10 gives 10000 ms and 20000 ms.
     * scheduleHeartbeat then sends the first heartbeat at once.
     */
    private void applySettings(JSONObject json) throws JSONException {
        if (json.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            this.heartbeatIntervalMs = 15 * 1000;
            this.timeoutMs = 15 * 1000;
        } else {
            JSONObject settings = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            if (settings.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                this.heartbeatIntervalMs = 0;
                this.timeoutMs = 0;
            } else {
                // interval is given in seconds
                this.heartbeatIntervalMs = settings.getLong(StringDecoder.decode(new byte[]{}, "")) * 1000;
                this.timeoutMs = this.heartbeatIntervalMs * 2;
            }
        }

        this.applyConfig(json);
        this.scheduleHeartbeat();
    }

    /**
     * Returns early when json is null or has no config root. Each part of the root is read only
     * when it is present.
     */
    private void applyConfig(JSONObject json) throws JSONException {
        if (json == null || json.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        JSONObject root = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        if (root.isNull(StringDecoder.decode(new byte[]{}, ""))) {
        } else {
            this.nameMap = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            this.logVerbose(StringDecoder.decode(new byte[]{}, "") + this.nameMap.toString());
            // Built fresh from nameMap. For example, {"a.b":3} gives {"3":"a.b"}, and when two
            // names share a value, the one iterated last wins.
            this.reverseNameMap = new JSONObject();
            Iterator<String> keys = this.nameMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // toString turns numeric values into string keys, matching the route strings
                // looked up in decodeBody.
                String value = this.nameMap.get(key).toString();
                this.reverseNameMap.put(value, key);
            }
        }
        if (root.isNull(StringDecoder.decode(new byte[]{}, ""))) {
        } else {
            this.logVerbose(StringDecoder.decode(new byte[]{}, ""));
            this.serverConfig = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            // Flags default to 0, and each proto table is null when the config lacks it.
            this.configFlags = this.serverConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? this.serverConfig.getInt(StringDecoder.decode(new byte[]{}, "")) : 0;
            this.decodeProtos = this.serverConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? this.serverConfig.getJSONObject(StringDecoder.decode(new byte[]{}, "")) : null;
            this.encodeProtos = this.serverConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? this.serverConfig.getJSONObject(StringDecoder.decode(new byte[]{}, "")) : null;
            this.logVerbose(StringDecoder.decode(new byte[]{}, "") + this.configFlags);
            this.logVerbose(StringDecoder.decode(new byte[]{}, "") + String.valueOf(this.decodeProtos));
            this.logVerbose(StringDecoder.decode(new byte[]{}, "") + String.valueOf(this.encodeProtos));
            // The codec exists only if sendHandshake ran first. Otherwise the tables are stored
            // but the codec is not configured.
            if (this.codec != null) {
                this.codec.configure(this.encodeProtos, this.decodeProtos);
            }
        }
    }


    public ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public LoginListener getLoginListener() {
        return this.loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private DisconnectListener disconnectListener;

    public DisconnectListener getDisconnectListener() {
        return this.disconnectListener;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public ServerEventListener getEventListener() {
        return this.eventListener;
    }

    public void setEventListener(ServerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setVerboseLogging(boolean enabled) {
        this.verboseLogging = enabled;
    }

    public void logVerbose(String message) {
        if (!this.verboseLogging) {
            return;
        }
        Log.v(this.TAG, message);
    }
}
