package app.websocket;

import app.codec.PacketCodec;

/**
 * Callback for decoded response and push packets
 */
public interface ResponseCallback {

    void onResponse(PacketCodec.Packet packet);

}
