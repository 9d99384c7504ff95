package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;

import java.util.Map;

/**
 * Service table, keyed by the service class name.
 */
public interface IServicesGroup {

    /**
     * Keys are service class names, not paths as in IRouteGroup.
     */
    void loadInto(Map<String, RouteMeta> services);
}
