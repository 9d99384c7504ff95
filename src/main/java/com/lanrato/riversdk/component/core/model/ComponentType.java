package com.lanrato.riversdk.component.core.model;

/**
 * Kind of platform component; its lower-case name is the last segment of the handler's route path
 * (e.g. "/googleplay/purchase").
 */
public enum ComponentType {
    /**
     * Renaming a constant changes the route path its handlers must be registered at.
     */
    AUTH,
    SOCIAL,
    PURCHASE
}
