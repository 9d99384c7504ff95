package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteRoot;

import java.util.Map;

/**
 * Root table found by RiverRouter.loadRoutes through its RiverRouter$$Root prefix; maps each group
 * name (the first path segment) to the class that registers the group's routes.
 */
public class RiverRouter$$Root$$riversdk implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> groups) {
    // Only classes are stored here; a group's routes are loaded into the path map when that group
    // is first used.
    groups.put("googleplay", RiverRouter$$Group$$googleplay$$riversdk_googleplay_sdk.class);
    groups.put("line", RiverRouter$$Group$$line$$riversdk_line_sdk.class);
    groups.put("kakao", RiverRouter$$Group$$kakao$$riversdk_kakao_sdk.class);
  }
}
