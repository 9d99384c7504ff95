/*
 * Adds one entry to the shared path map: "/kakao/social" resolves to KakaoSocialHandler as a
 * custom service.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.kakao.handler.KakaoSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.Map;

/**
 * Registers the kakao group's routes.
 */
public class RiverRouter$$Group$$kakao$$riversdk_kakao_sdk implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> routes) {
    // The map key and the path inside the entry are the same string, and the group equals the
    // path's first segment.
    routes.put("/kakao/social", RouteMeta.build(RouteType.CUSTOM_SERVICE, KakaoSocialHandler.class, "/kakao/social", "kakao", null));
  }
}
