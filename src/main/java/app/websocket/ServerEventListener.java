/*
 * Callback interface with one argumentless method, onKick, which passes no data to the
 * implementer.
 */
package app.websocket;

public interface ServerEventListener {

    void onKick();
}
