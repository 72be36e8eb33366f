/*
 * Immutable bus message pairing an int code with optional typed data.
 */
package com.kcode.lib.event;

/**
 * An event on the app's bus: a code and optional data.
 */
public class EventBase<T> {
    private int code;
    private T data;

    /**
     * Data stays null with this constructor.
     */
    public EventBase(int code) {
        this.code = code;
    }

    public EventBase(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
