package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;

import java.util.Map;

/**
 * Route table of one group, keyed by path.
 */
public interface IRouteGroup {

    /**
     * Adds this group's routes, keyed by full path, to the given map.
     */
    void loadInto(Map<String, RouteMeta> routes);
}
