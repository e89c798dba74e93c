/*
 * Holds one registered handler: the target object, the reflective method, and the priority that
 * EventBus sorts by.
 */
package dev.mivavo.event;

import java.lang.reflect.Method;

public class Listener {
    private final Object classInstance;
    private final Method method;
    private final int priority;

    public Listener(Object classInstance, Method method, int priority) {
        this.classInstance = classInstance;
        this.method = method;
        this.priority = priority;
    }

    public Object getClassInstance() {
        return classInstance;
    }

    public Method getMethod() {
        return method;
    }

    public int getPriority() {
        return priority;
    }
}
