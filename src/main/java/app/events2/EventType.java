package app.events2;

public enum EventType {
    REPLY_MESSAGE,
    PHASE_CHANGED,
    GOODS_UPDATED,
    RESUME,
    PAUSE,
    NETWORK_CHANGED
}
