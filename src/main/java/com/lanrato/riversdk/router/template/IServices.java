package com.lanrato.riversdk.router.template;

import android.content.Context;

/**
 * A service reached through the router; created once and initialised with the application context.
 */
public interface IServices {

    /**
     * Receives the application context, which the single instance may keep.
     */
    void init(Context context);
}
