package com.lanrato.riversdk.router.annotation.model;

/**
 * Kind of route target: an Activity to start, or a service object to hand back.
 */
public enum RouteType {
    ACTIVITY,
    /**
     * Its target implements IServices and is kept as one instance per class.
     */
    CUSTOM_SERVICE
}
