/*
 * Adds the LINE social and auth handler classes to the router's path-keyed route table as custom
 * services in the line group. Each key equals the path stored in its RouteMeta, so a lookup by
 * either path reaches the same handler.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.line.handler.LineAuthHandler;
import com.lanrato.riversdk.functions.line.handler.LineSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.Map;

public class RiverRouter$$Group$$line$$riversdk_line_sdk implements IRouteGroup {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> routes) {
    routes.put("/line/social", RouteMeta.build(RouteType.CUSTOM_SERVICE, LineSocialHandler.class, "/line/social", "line", null));
    routes.put("/line/auth", RouteMeta.build(RouteType.CUSTOM_SERVICE, LineAuthHandler.class, "/line/auth", "line", null));
  }
}
