package com.lanrato.riversdk.component.handler;

import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

/**
 * A platform plugin (auth, social or purchase) registered as a router service under
 * "/{platform}/{component}"; the router creates it once and calls init with the
 * application context.
 */
public interface ComponentHandler extends IServices {

    String getName();

    /**
     * Router-level setup only; platform keys arrive later through each handler type's own init.
     */
    @Override
    void init(Context context);
}
