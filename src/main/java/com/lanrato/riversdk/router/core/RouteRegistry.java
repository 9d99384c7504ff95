package com.lanrato.riversdk.router.core;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide route indexes filled by RiverRouter.
 */
public class RouteRegistry {

    /**
     * Group name -> the class that loads that group's routes.
     */
    public static final Map<String, Class<? extends IRouteGroup>> groupsIndex = new HashMap<>();

    /**
     * Path -> route, filled one group at a time on first use.
     */
    public static final Map<String, RouteMeta> routes = new HashMap<>();

    /**
     * Service class name -> route.
     */
    public static final Map<String, RouteMeta> servicesIndex = new HashMap<>();

    /**
     * Service class -> its single instance.
     */
    public static final Map<Class, IServices> serviceInstances = new HashMap<>();

    /**
     * All four maps are emptied together, so no service instance or route outlives its group
     * index.
     */
    public static void clear() {
        groupsIndex.clear();
        routes.clear();
        servicesIndex.clear();
        // IServices has no teardown, so instances are only dropped from the map.
        serviceInstances.clear();
    }
}
