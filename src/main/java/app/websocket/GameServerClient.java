package app.websocket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.codec.FrameUtil;
import app.codec.PacketCodec;

import crypto.XorCipher;

import exception.ProtocolException;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.ProtobufCodec;

import socket.SocketClient;

public class GameServerClient extends SocketClient {

    private final String TAG = XorCipher.decrypt(new byte[]{}, "");

    public static final String keyOne = XorCipher.decrypt(new byte[]{}, "");
    public static final String keyTwo = XorCipher.decrypt(new byte[]{}, "");
    public static String codeKey = XorCipher.decrypt(new byte[]{}, "");

    /* Packet types: 1 handshake, 2 handshake ack, 3 heartbeat, 4 data, 5 kick */

    private JSONObject aliases, reverseAliases;
    private JSONObject encodeProtos;
    private JSONObject decodeProtos;
    private JSONObject serverConfig;
    private int serverVersion;
    private ProtobufCodec codec;

    // heartbeat interval
    private long heartbeatInterval = 0;
    private long timeout = 0;
    private long deadline = 0;

    private Map<Integer, String> pendingNames = Collections.synchronizedMap(new HashMap<>());
    private Map<Integer, ResponseCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, ResponseCallback> handlers = new HashMap<>();
    private int sequence = 0;

    private Handler mHandler;
    private boolean connected;
    private boolean verboseLogging = false;

    private ErrorListener errorListener;
    private ConnectListener connectListener;
    private MessageListener messageListener;
    private DisconnectListener disconnectListener;
    private ServerEventListener serverEventListener;

    public GameServerClient(String uri) {
        super(uri);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void close() {
        connected = false;
        mHandler.removeCallbacks(mRunnable);
        super.close();
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onOpen() {
        System.out.println(XorCipher.decrypt(new byte[]{}, ""));
        if (codec == null) {
            codec = new ProtobufCodec();
        }
        try {
            byte[] frame = FrameUtil.wrapFrame(1, FrameUtil.encodeUtf8(
                    HandshakeFactory.createHandshake().toString()));
            send(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // Message binary file processing
        FrameUtil.Frame frame = FrameUtil.parseFrame(bytes.array());
        switch (frame.getType()) {
            case 1:// handshake
                try {
                    handleHandshake(frame);
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 3:// heartbeat
                try {
                    handleHeartbeat(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 4:// data
                try {
                    handleData(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:// kick
                handleKick(frame);
                break;
            default:
                break;
        }
        // Any received packet pushes the timeout deadline forward
        if (timeout > 0) deadline = new Date().getTime() + timeout;
    }

    @Override
    public void onClose(int code, String reason) {
        System.out.println(XorCipher.decrypt(new byte[]{}, ""));
        connected = false;
        if (disconnectListener != null) disconnectListener.onClosed(code, reason);
    }

    @Override
    public void onError(String e) {
        if (errorListener != null) errorListener.onError(e);
    }

    /* Rpc call communication layer: common call */
    public void request(String route, String jsonData, ResponseCallback cb) {
        try {
            sequence++;
            pendingNames.put(sequence, route);
            pendingCallbacks.put(sequence, cb);
            sendRequest(sequence, route, jsonData);
        } catch (Exception e) {
            onError(String.valueOf(e));
        }
    }

    /* Rpc call communication layer: handler operation */
    public void addHandler(String route, ResponseCallback cb) {
        try {
            String key = route;
            if (aliases != null && aliases.has(route)) {
                key = aliases.get(route).toString();
            }
            handlers.put(key, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Encodes the message and sends it as a data packet.
     */
    public void sendRequest(int packetId, String route, String jsonMsg) throws ProtocolException, JSONException, InterruptedException {
        byte[] frame = FrameUtil.wrapFrame(4, encodeMessage(packetId, route, jsonMsg));
        if (!send(frame)) throw new IllegalStateException("not sent: " + route);
    }

    private void handleHeartbeat(FrameUtil.Frame frame) throws InterruptedException {
        if (heartbeatInterval == 0) return;
        // Reset the customized timeout time
        deadline = new Date().getTime() + timeout;

        try {
            byte[] data = frame.getBody();
            String msg = FrameUtil.decodeUtf8(data);
            if (messageListener != null) messageListener.onMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Heartbeat handling */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    private void sendHeartbeat() {
        if (heartbeatInterval == 0) return;
        try {
            byte[] data = FrameUtil.wrapFrame(3, null);
            send(data);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, heartbeatInterval);
        } catch (Exception e) {
        }
    }

    // Receive data, decode, process
    private void handleData(FrameUtil.Frame frame) throws ProtocolException, JSONException {
        byte[] data = frame.getBody();
        PacketCodec.Packet packet = readPacket(data);
        // Process callback, find out the corresponding event
        int pid = packet.getId();
        int type = packet.getType();
        ResponseCallback cb = pendingCallbacks.get(pid);
        if (cb != null) {
            cb.onResponse(packet);
        } else {
            logVerbose(XorCipher.decrypt(new byte[]{}, ""));
        }
        // Clear the pending request
        pendingCallbacks.remove(pid);
        pendingNames.remove(pid);

        if (type == PacketCodec.TYPE_PUSH) {
            dispatchPush(packet);
        }
    }

    private void dispatchPush(PacketCodec.Packet packet) {
        String route = packet.getRoute();
        if (!TextUtils.isEmpty(route)) {
            ResponseCallback cb = handlers.get(route);
            if (cb != null) {
                cb.onResponse(packet);
            } else {
                logVerbose(XorCipher.decrypt(new byte[]{}, ""));
            }
        } else {
            Log.e(TAG, XorCipher.decrypt(new byte[]{}, ""));
        }
    }

    private PacketCodec.Packet readPacket(final byte[] data)
            throws ProtocolException, JSONException {
        // Binary analysis, receiving data analysis, binding to the corresponding event
        PacketCodec.Packet packet = PacketCodec.decodePacket(data);
        int pid = packet.getId();
        // Restore the route of a pending request
        if (pid > 0 && pendingNames != null) {
            if (pendingNames.containsKey(pid)) {
                packet.setRoute(pendingNames.get(pid));
                if (packet.getRoute() == null) {
                    throw new ProtocolException(XorCipher.decrypt(new byte[]{}, ""));
                }
            }
        }
        // After decoding, convert it to a JSONObject object
        packet.setExtras(parseBody(packet));
        return packet;
    }

    /**
     * Encodes the body as protobuf when the route has a proto to encode it, else as UTF-8,
     * and replaces the route by its alias when one is known.
     *
     * @param packetId
     * @param route
     * @param jsonMsg
     * @return
     */
    private byte[] encodeMessage(int packetId, String route, String jsonMsg)
            throws ProtocolException, JSONException {
        int packetType = packetId > 0 ? PacketCodec.TYPE_REQUEST : PacketCodec.TYPE_NOTIFY;
        byte[] body = null;
        boolean isCompressRoute = false;
        if (encodeProtos != null && encodeProtos.has(route))
            body = codec.encode(route, jsonMsg);
        else
            body = FrameUtil.encodeUtf8(jsonMsg);
        // determine if the routes dictionary is routed, if so, use the alias
        if (aliases != null && aliases.has(route)) {
            isCompressRoute = true;
            route = aliases.get(route).toString();
        }
        return PacketCodec.encodePacket(packetId, packetType, isCompressRoute ? 1 : 0, route, body);
    }

    private JSONObject parseBody(PacketCodec.Packet packet) throws ProtocolException, JSONException {
        String name = packet.getRoute();
        if (packet.getCompressRoute() > 0) {
            if (reverseAliases == null || reverseAliases.isNull(name))
                return new JSONObject();
            else if (reverseAliases.has(name))
                name = reverseAliases.getString(name);
            else
                name = null;

            packet.setRoute(name);
        }

        JSONObject jsonObject;
        if (decodeProtos != null && decodeProtos.has(name)) {
            String decoded = codec.decode(name, packet.getBody());
            jsonObject = new JSONObject(decoded);
        } else {
            String msg = FrameUtil.decodeUtf8(packet.getBody());
            jsonObject = new JSONObject(msg);
        }
        return jsonObject;
    }

    private void handleKick(FrameUtil.Frame frame) {
        System.out.println(XorCipher.decrypt(new byte[]{}, ""));
        if (serverEventListener != null) serverEventListener.onKick();
    }

    // Receive data, decode, process
    private void handleHandshake(FrameUtil.Frame frame) throws JSONException, InterruptedException {
        byte[] data = frame.getBody();
        String msg = FrameUtil.decodeUtf8(data);
        JSONObject obj = new JSONObject(msg);

        logVerbose(XorCipher.decrypt(new byte[]{}, "") + msg);
        // Handle handshake processing
        if (obj.isNull(codeKey)) {
            System.out.println(XorCipher.decrypt(new byte[]{}, ""));
            return;
        }

        int code = obj.getInt(codeKey);

        if (HandshakeFactory.codeOther == code) {
            System.out.println(XorCipher.decrypt(new byte[]{}, ""));
            return;
        }

        if (HandshakeFactory.codeError == code) {
            System.out.println(XorCipher.decrypt(new byte[]{}, ""));
            return;
        }
        applyHandshake(obj);
        // Send an ack message notification to the server
        send(FrameUtil.wrapFrame(2, null));
        // Handshake finished, notify the event
        connected = true;
        if (connectListener != null) connectListener.onConnected(this, obj);
    }

    private void applyHandshake(JSONObject res) throws JSONException {
        // Handshake successful, record handshake business-related parameters
        if (!res.isNull(XorCipher.decrypt(new byte[]{}, ""))) {
            JSONObject sys = res.getJSONObject(XorCipher.decrypt(new byte[]{}, ""));
            if (!sys.isNull(XorCipher.decrypt(new byte[]{}, ""))) {
                this.heartbeatInterval = sys.getLong(XorCipher.decrypt(new byte[]{}, "")) * 1000;
                this.timeout = this.heartbeatInterval * 2;
            } else {
                this.heartbeatInterval = 0;
                this.timeout = 0;
            }
        } else {
            // Defaults when the handshake has no such section
            this.heartbeatInterval = 15 * 1000;
            this.timeout = 15 * 1000;
        }
        // Prepare the server dictionary, handshake routes
        parseServerConfig(res);
        // Start heartbeat operation
        sendHeartbeat();
    }

    private void parseServerConfig(JSONObject response) throws JSONException {
        if (response == null || response.isNull(XorCipher.decrypt(new byte[]{}, ""))) {
            Log.v(TAG, XorCipher.decrypt(new byte[]{}, ""));
            return;
        }

        JSONObject sys = response.getJSONObject(XorCipher.decrypt(new byte[]{}, ""));
        // Route aliases and their reverse lookup
        if (!sys.isNull(XorCipher.decrypt(new byte[]{}, ""))) {
            this.aliases = sys.getJSONObject(XorCipher.decrypt(new byte[]{}, ""));
            logVerbose(XorCipher.decrypt(new byte[]{}, "") + aliases.toString());

            this.reverseAliases = new JSONObject();
            Iterator<String> it = this.aliases.keys();
            while (it.hasNext()) {
                String k = it.next();
                String v = this.aliases.get(k).toString();
                this.reverseAliases.put(v, k);
            }
        }

        if (!sys.isNull(XorCipher.decrypt(new byte[]{}, ""))) {
            Log.v(TAG, XorCipher.decrypt(new byte[]{}, ""));
            final JSONObject serverConfig = sys.getJSONObject(XorCipher.decrypt(new byte[]{}, ""));
            this.serverConfig = serverConfig;
            this.serverVersion = serverConfig.has(XorCipher.decrypt(new byte[]{}, ""))
                    ? serverConfig.getInt(XorCipher.decrypt(new byte[]{}, "")) : 0;
            this.decodeProtos = serverConfig.has(XorCipher.decrypt(new byte[]{}, ""))
                    ? serverConfig.getJSONObject(XorCipher.decrypt(new byte[]{}, "")) : null;
            this.encodeProtos = serverConfig.has(XorCipher.decrypt(new byte[]{}, ""))
                    ? serverConfig.getJSONObject(XorCipher.decrypt(new byte[]{}, "")) : null;

            Log.v(TAG, XorCipher.decrypt(new byte[]{}, "") + this.serverVersion);
            Log.v(TAG, XorCipher.decrypt(new byte[]{}, "") + decodeProtos);
            Log.v(TAG, XorCipher.decrypt(new byte[]{}, "") + encodeProtos);
            if (codec != null) codec.configure(this.encodeProtos, this.decodeProtos);
        }
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public DisconnectListener getDisconnectListener() {
        return disconnectListener;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public ServerEventListener getServerEventListener() {
        return serverEventListener;
    }

    public void setServerEventListener(ServerEventListener serverEventListener) {
        this.serverEventListener = serverEventListener;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void logVerbose(String s) {
        if (!verboseLogging) return;
        Log.v(TAG, s);
    }

    public void recycle() {
    }

}
