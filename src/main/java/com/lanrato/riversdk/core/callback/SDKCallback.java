package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result callback handed to the SDK by the game.
 */
public abstract class SDKCallback {

    /**
     * @param statusCode result code (1 = success)
     * @param result     result values; "msg" holds the message
     */
    public abstract void onResult(int statusCode, Map<String, String> result);
}
