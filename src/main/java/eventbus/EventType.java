/*
 * Kinds of bus event; MessageClient publishes SERVER_MESSAGE and APP_ACTION.
 */
package eventbus;

public enum EventType {
    SESSION,
    TICK,
    SERVER_MESSAGE,
    APP_ACTION,
    RESUME,
    PAUSE,
    NETWORK_CHANGED
}
