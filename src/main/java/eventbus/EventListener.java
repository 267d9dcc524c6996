/*
 * Callback that EventBus.publish calls on the publishing thread with the type and payload.
 */
package eventbus;

public interface EventListener {
    void onEvent(EventType type, Object event);
}
