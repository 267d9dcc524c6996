/*
 * Single-method callback that receives an integer close code and a textual reason.
 */
package app.websocket;

public interface DisconnectListener {

    void onClosed(int code, String reason);

}
