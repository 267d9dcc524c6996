package app.events2;

import androidx.collection.ArrayMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * EventBus system for managing event listeners and dispatching events.
 *
 * <p>
 * The EventBus system allows components in an Android application to
 * communicate with each other by registering event listeners for specific
 * event types and dispatching events to the registered listeners.
 * </p>
 *
 *
 */
public class EventBus {

    final Map<EventType, List<EventListener>> listeners;

    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Constructs a new {@code EventBus} instance.
     */
    protected EventBus() {
        this.listeners = new ArrayMap<>();
    }

    /**
     * Initialization hook; currently does nothing.
     */
    public void init() {
    }

    /**
     * Adds an event listener for the specified event type.
     *
     * @param listener  The event listener.
     * @param eventType The type of event to listen for.
     */
    public void addListener(EventListener listener, EventType eventType) {
        synchronized (this.listeners) {
            List<EventListener> listeners;
            if (!this.listeners.containsKey(eventType)) {
                listeners = new LinkedList<>();
                this.listeners.put(eventType, listeners);
            } else {
                listeners = this.listeners.get(eventType);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Dispatches an event to all registered event listeners.
     *
     * @param eventType The type of event to dispatch.
     * @param arguments Additional arguments associated with the event.
     */
    public void dispatch(EventType eventType, Object arguments) {
        List<EventListener> listeners = null;
        synchronized (this.listeners) {
            List<EventListener> tmp = this.listeners.get(eventType);
            if (tmp != null) {
                listeners = new LinkedList<>(tmp);
            }
        }

        if (listeners == null) {
            return;
        }

        for (EventListener listener : listeners) {
            listener.onEvent(eventType, arguments);
        }
    }
}
