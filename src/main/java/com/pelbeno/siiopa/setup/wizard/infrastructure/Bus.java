/*
 * Process-wide event bus: post hands an event to every subscriber whose registered class is
 * exactly the event's class. The subscriber-to-type map is static and holds one type per
 * subscriber, and registering the same subscriber again keeps its first type.
 */
package com.pelbeno.siiopa.setup.wizard.infrastructure;

import java.util.HashMap;
import java.util.Map;

public class Bus {
    private static final Bus instance = new Bus();
    private static Map<Subscriber, Class<?>> subscribers = new HashMap<>();

    private Bus() {
    }

    public static Bus getInstance() {
        return instance;
    }

    public void post(Object event) {
        Class<?> eventClass = event.getClass();
        for (Map.Entry<Subscriber, Class<?>> s : subscribers.entrySet()) {
            // This is an identity test on classes, so a subclass event does not reach subscribers
            // registered for its superclass.
            if (s.getValue() == eventClass)
                s.getKey().receive(event);
        }
    }

    public void register(Subscriber object, Class<?> eventType) {
        if (!subscribers.containsKey(object))
            subscribers.put(object, eventType);
    }

    public void unregister(Subscriber object) {
        if (subscribers.containsKey(object))
            subscribers.remove(object);
    }
}
