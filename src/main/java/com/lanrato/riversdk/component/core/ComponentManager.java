package com.lanrato.riversdk.component.core;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.core.model.RouteCard;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the auth, social and purchase managers: finds each platform's handler through the
 * router and keeps it in componentHandlers.
 */
public abstract class ComponentManager {

    private static final String TAG = "ComponentManager";

    /**
     * Handlers found so far, by platform.
     */
    protected final Map<PlatformInfo.Platform, ComponentHandler> componentHandlers = new ConcurrentHashMap<>();

    /**
     * Every call makes a new checker, but all of them share this manager's componentHandlers.
     */
    protected ComponentChecker getComponentChecker(ComponentType componentType) {
        return new ComponentChecker(componentType);
    }

    /**
     * Tells whether a platform's plugin for one component type is present.
     */
    public class ComponentChecker {

        private final ComponentType componentType;

        ComponentChecker(ComponentType componentType) {
            this.componentType = componentType;
        }

        /**
         * True when a handler is registered for the platform; on first use it is looked up at
         * route "/{platform}/{type}" (lower case) and kept in componentHandlers.
         */
        public boolean checked(PlatformInfo.Platform platform) {
            if (platform == null || componentType == null) {
                return false;
            }
            // A cached handler answers without the router. A platform that failed is looked up
            // again on every call.
            if (componentHandlers.containsKey(platform)) {
                return true;
            }
            // Locale.US keeps lower-casing stable in locales such as Turkish, where "I" would not
            // become "i". E.g. GOOGLEPLAY and PURCHASE give "/googleplay/purchase".
            String path = "/" + platform.name().toLowerCase(Locale.US) + "/" + componentType.name().toLowerCase(Locale.US);
            RiverRouter router = RiverRouter.getInstance();
            RouteCard card = router.build(path);
            // With no card there is nothing to navigate to. Any result that is not a
            // ComponentHandler counts as missing.
            Object service = card == null ? null : router.navigateTo(null, card, -1, null);
            if (service instanceof ComponentHandler) {
                // Two threads may look up the same platform at once; the map is concurrent, so the
                // later put simply wins.
                componentHandlers.put(platform, (ComponentHandler) service);
                return true;
            }
            LogHelper.w(TAG, "no " + componentType + " handler for platform " + platform + " at " + path);
            return false;
        }
    }
}
