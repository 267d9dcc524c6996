/*
 * Process-wide publish/subscribe registry keyed by EventType. subscribe registers a listener once
 * per type, and publish delivers an event synchronously on the caller's thread to that type's
 * listeners. The lock covers only map access. Delivery runs over a copy, so a listener may
 * subscribe during delivery, and one added then receives only later events.
 */
package eventbus;

import androidx.collection.ArrayMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventBus {

    protected EventBus() {
        super();
    }

    private static EventBus instance;

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void init() {

    }

    /**
     * All access is guarded by locking on this map itself.
     */
    final Map<EventType, List<EventListener>> listeners = new ArrayMap<>();

    public void subscribe(EventListener listener, EventType type) {
        synchronized (listeners) {
            List<EventListener> typeListeners;
            if (!listeners.containsKey(type)) {
                typeListeners = new LinkedList<>();
                listeners.put(type, typeListeners);
            } else {
                typeListeners = listeners.get(type);
            }
            // The duplicate check uses equals, so subscribing the same listener twice to one type
            // has no effect, while subscribing it to several types is allowed.
            if (!typeListeners.contains(listener)) {
                typeListeners.add(listener);
            }
        }
    }

    public void publish(EventType type, Object event) {
        List<EventListener> eventList;
        synchronized (listeners) {
            List<EventListener> typeListeners = listeners.get(type);
            if (typeListeners != null) {
                // Copy so listeners are notified outside the lock
                eventList = new LinkedList<>(typeListeners);
            } else {
                eventList = null;
            }
        }
        // A type with no subscribers is a no-op. An exception thrown by a listener propagates to
        // the publisher and skips the listeners after it.
        if (eventList == null) return;
        for (EventListener listener : eventList) {
            listener.onEvent(type, event);
        }
    }
}
