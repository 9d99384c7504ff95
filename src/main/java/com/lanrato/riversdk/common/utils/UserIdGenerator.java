package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a new SDK user id. The caller stores it, so each call gives a fresh random id.
 */
public class UserIdGenerator {

    public UserIdGenerator(Context context) {
    }

    /**
     * A random UUID; its toString() is the id text.
     */
    public UUID generate() {
        // Type 4 UUID drawn from a secure random source; calls share no state.
        return UUID.randomUUID();
    }
}
