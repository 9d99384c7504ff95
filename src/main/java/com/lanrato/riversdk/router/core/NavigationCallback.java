/*
 * Three hooks, each given the RouteCard for one stage of a navigation.
 */
package com.lanrato.riversdk.router.core;

import com.lanrato.riversdk.router.core.model.RouteCard;

/**
 * Progress of RiverRouter.navigateTo.
 */
public interface NavigationCallback {

    void onFound(RouteCard card);

    void onNotFound(RouteCard card);

    void onArrived(RouteCard card);
}
