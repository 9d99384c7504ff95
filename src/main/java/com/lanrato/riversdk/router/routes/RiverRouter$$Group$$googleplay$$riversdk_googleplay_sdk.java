/*
 * Registers the Google Play handler classes in the router's path-keyed route table, all as custom
 * services in the googleplay group. The router calls loadInto with a map to fill, and each key
 * repeats the path stored in its RouteMeta. Putting a key the map already holds replaces the
 * earlier entry.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.Map;

public class RiverRouter$$Group$$googleplay$$riversdk_googleplay_sdk implements IRouteGroup {
    /**
     * Load routes to input
     *
     * @param routes input
     */
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        // Two purchase handlers sit side by side under different paths, and the path a caller uses
        // picks the handler.
        routes.put("/googleplay/purchasev9", RouteMeta.build(RouteType.CUSTOM_SERVICE, GooglePlayPurchaseHandlerV9.class, "/googleplay/purchasev9", "googleplay", null));
        routes.put("/googleplay/purchase", RouteMeta.build(RouteType.CUSTOM_SERVICE, GooglePlayPurchaseHandler.class, "/googleplay/purchase", "googleplay", null));
        routes.put("/googleplay/auth", RouteMeta.build(RouteType.CUSTOM_SERVICE, GooglePlayAuthHandler.class, "/googleplay/auth", "googleplay", null));
    }
}
