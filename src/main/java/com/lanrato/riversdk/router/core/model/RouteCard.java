/*
 * A mutable card: path and group are fixed by the constructor, while destination, type and service
 * are filled in later through setters. Within this class, flags starts at -1 and action at null,
 * and both are only read.
 */
package com.lanrato.riversdk.router.core.model;

import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IServices;

/**
 * A navigation request for one path; the router fills in the target once the path is resolved.
 */
public class RouteCard {

    private String path;
    private String group;
    private Class<?> destination;
    private RouteType type;
    private IServices service;
    /**
     * -1 means no Intent flags were set.
     */
    private int flags = -1;
    private String action;

    /**
     * The group is passed separately rather than taken from the path. Callers must keep the two
     * consistent, for example path "/kakao/social" with group "kakao".
     */
    public RouteCard(String path, String group) {
        this.path = path;
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    public IServices getService() {
        return service;
    }

    public void setService(IServices service) {
        this.service = service;
    }

    public int getFlags() {
        return flags;
    }

    public String getAction() {
        return action;
    }
}
