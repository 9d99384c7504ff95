package com.lanrato.riversdk.core.helper;

/**
 * Holds the SDK debug switch (meta-data RiverSDK.DebugMode), set at start-up.
 */
public class DebugHelper {

    /**
     * volatile, so the value set at start-up is seen by every thread.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
