package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the game's callbacks between the call that starts an SDK flow and the screen that ends it;
 * one slot per type, a new callback replaces the old one.
 */
public class SDKCallbackInstance {

    /**
     * Callback slots.
     */
    public enum SDKCallbackType {
        LOGIN,
        WEBVIEW,
        PURCHASE
    }

    /**
     * volatile so double-checked locking never hands out a half-built object.
     */
    private static volatile SDKCallbackInstance instance;

    /**
     * EnumMap is not thread-safe, so every access goes through a synchronized method. Values are
     * Object because the two callback types share no supertype.
     */
    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public synchronized void registerCallback(SDKCallbackType type, SDKCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized void registerCallback(SDKCallbackType type, ShowViewCallback callback) {
        callbacks.put(type, callback);
    }

    /**
     * Same as registerCallback.
     */
    public void setCallback(SDKCallbackType type, SDKCallback callback) {
        // Not synchronized itself, but registerCallback is.
        registerCallback(type, callback);
    }

    /**
     * Same as registerCallback.
     */
    public void setCallback(SDKCallbackType type, ShowViewCallback callback) {
        registerCallback(type, callback);
    }

    public synchronized void unregisterCallback(SDKCallbackType type) {
        // Removing an empty slot does nothing.
        callbacks.remove(type);
    }

    /**
     * Returns the registered callback, or defaultCallback when the slot is empty.
     */
    public synchronized Object getCallbackOrDefault(SDKCallbackType type, Object defaultCallback) {
        // A slot registered with null also yields the default. The caller must cast to the type it
        // registered.
        Object callback = callbacks.get(type);
        return callback == null ? defaultCallback : callback;
    }
}
