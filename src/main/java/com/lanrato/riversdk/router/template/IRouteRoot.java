package com.lanrato.riversdk.router.template;

import java.util.Map;

/**
 * Root table: group name -> the class holding that group's routes.
 */
public interface IRouteRoot {

    /**
     * Stores classes, not instances, so groups can be loaded later.
     */
    void loadInto(Map<String, Class<? extends IRouteGroup>> groups);
}
