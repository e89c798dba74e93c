/*
 * Reflection-based dispatcher. register groups an object's annotated methods by their first
 * parameter type, and fire invokes the list for the event's exact runtime class in descending
 * priority, so an EventPacket listener never sees EventPacket.Send. unregister removes listeners
 * by instance identity.
 */
package dev.mivavo.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private final Map<Class<?>, List<Listener>> listeners = new HashMap<>();

    public void register(Object instance) {
        Class<?> classToRegister = instance.getClass();
        // getDeclaredMethods skips inherited methods, so annotated methods in a superclass are not
        // registered.
        for (Method method : classToRegister.getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventListener.class)) {
                method.setAccessible(true);
                // An annotated method with no parameters throws ArrayIndexOutOfBoundsException
                // here.
                Class<?> event = method.getParameterTypes()[0];
                int priority = method.getAnnotation(EventListener.class).priority();
                if (!this.listeners.containsKey(event)) this.listeners.put(event, new ArrayList<>());

                this.listeners.get(event).add(new Listener(instance, method, priority));
                // List.sort is stable, so equal priorities keep registration order: priorities 0,
                // 5, 0 fire as 5, first 0, second 0.
                this.listeners.get(event).sort(Comparator.comparingInt(Listener::getPriority).reversed());
            }
        }
    }

    public void unregister(Object instance) {
        for (List<Listener> list : this.listeners.values()) {
            // Uses identity, not equals, and leaves emptied lists in the map.
            list.removeIf(listener -> listener.getClassInstance() == instance);
        }
    }

    public <T extends Event> T fire(T event) {
        Class<?> clazz = event.getClass();
        if (!this.listeners.containsKey(clazz)) {
            return event;
        }

        // Copying lets listeners register or unregister during dispatch without a
        // ConcurrentModificationException; such changes apply from the next fire.
        List<Listener> listenersToFire = new ArrayList<>(this.listeners.get(clazz));
        for (Listener listener : listenersToFire) {
            try {
                listener.getMethod().invoke(listener.getClassInstance(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A throwing listener is logged and skipped; later listeners still run.
                e.printStackTrace();
            }
            // The cancelling listener finishes, but lower-priority listeners are skipped.
            if (event.isCancelled()) {
                break;
            }
        }
        return event;
    }
}
