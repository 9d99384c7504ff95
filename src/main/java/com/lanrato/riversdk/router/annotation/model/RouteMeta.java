/*
 * Holds one route entry, built only through the static build factory, which passes every argument
 * straight to the private constructor. No field is changed after construction in this class.
 * paramsType is stored, but no getter here returns it.
 */
package com.lanrato.riversdk.router.annotation.model;

import java.util.Map;

/**
 * One entry of a route table: the target class of a path and the group it belongs to.
 */
public class RouteMeta {

    private RouteType type;
    private Class<?> destination;
    private String path;
    private String group;
    /**
     * Kept exactly as passed and may be null, as in the kakao group table.
     */
    private Map<String, Integer> paramsType;

    private RouteMeta(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
        this.paramsType = paramsType;
    }

    /**
     * The static factory the route-table classes call, as in the kakao group's loadInto.
     */
    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        return new RouteMeta(type, destination, path, group, paramsType);
    }

    public RouteType getType() {
        return type;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }
}
