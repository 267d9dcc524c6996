package app.events2;

/**
 * EventListener interface for handling event dispatching.
 *
 * <p>This interface defines the contract for receiving events dispatched by the 
 * {@link EventBus} system. Implementations of this interface can be registered
 * with the EventBus to receive event notifications for specific event types.</p>
 *
 *
 */
public interface EventListener {
    /**
     * Called when an event is dispatched to this listener.
     *
     * @param eventType The type of event dispatched.
     * @param arguments  Additional arguments associated with the event.
     */
    void onEvent(EventType eventType, Object arguments);
}
