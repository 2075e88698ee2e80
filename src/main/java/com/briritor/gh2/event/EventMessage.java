package com.briritor.gh2.event;

/**
 * An event posted on the EventBus: a key telling what happened and a value that goes with it.
 * Subscribers read the key as getKey() or getTag() and the value as getValue() or getData().
 */
public class EventMessage<T> {
    private final String key;
    private final T value;

    /**
     * Both fields are fixed once built.
     */
    public EventMessage(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    /**
     * Same as getKey; both pairs of names read the same fields.
     */
    public String getTag() {
        return key;
    }

    public T getData() {
        return value;
    }
}
