/*
 * Resolves navigation requests and service lookups through index tables in RouteRegistry, which
 * init fills from classes found under a fixed routes package. build turns a path into a RouteCard,
 * and navigateTo or navigation2 resolve the card in prepareCard. prepareCard loads a route group
 * the first time one of its paths is used and creates each service instance once. Activities are
 * started on the main thread, while services are returned directly. build, navigation2 and
 * navigateTo return null while the router is not initialized, and destroy clears the registry
 * until init runs again.
 */
package com.lanrato.riversdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.RouteRegistry;
import com.lanrato.riversdk.router.core.model.RouteCard;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.router.utils.ClassFinder;
import com.lanrato.riversdk.router.utils.RouterLog;

public final class RiverRouter {

    private static final String TAG = "RiverRouter::";
    private static final String ROUTE_GROUP_PACKAGAE = "com.lanrato.riversdk.router.routes";
    private static final String GROUP_PACKAGAE_SERVICES = "com.lanrato.riversdk.router.routes.RiverRouter$$Serivces";
    private static final String GROUP_PACKAGAE_ROOT = "com.lanrato.riversdk.router.routes.RiverRouter$$Root";

    /**
     * Static and volatile, so the flag set in init is seen by calls made on other threads.
     */
    private volatile static boolean initialized = false;
    private volatile static Context appContext = null;
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RiverRouter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder for the lazily created singleton instance.
     */
    private static class SingletonHolder {
        private static final RiverRouter INSTANCE = new RiverRouter();
    }

    /**
     * Synchronized on the instance, the same lock as prepareCard and destroy; the flag is set
     * before loadRoutes because loadRoutes checks it.
     */
    public synchronized void init(Context context) {
        RouterLog.info(TAG, "init");
        initialized = true;
        appContext = context;
        loadRoutes(appContext);
    }

    private void loadRoutes(Context context) {
        RouterLog.info(TAG, "loadRoutes");

        if (!initialized) {
            RouterLog.error(TAG, "Invoke init(context) first!");
            return;
        }

        try {
            // check all group file
            String groupPackage = ROUTE_GROUP_PACKAGAE;
            // Only class names that start with one of the two prefixes are used, and any other
            // class in the package is ignored; each match is created through its public
            // no-argument constructor.
            for (String groupFile : ClassFinder.findClassNames(context, groupPackage)) {
                if (groupFile.startsWith(GROUP_PACKAGAE_SERVICES)) {
                    IServicesGroup iServicesGroup = (IServicesGroup) Class.forName(groupFile).getConstructor().newInstance();
                    iServicesGroup.loadInto(RouteRegistry.servicesIndex);
                } else if (groupFile.startsWith(GROUP_PACKAGAE_ROOT)) {
                    IRouteRoot iRouteRoot = (IRouteRoot) Class.forName(groupFile).getConstructor().newInstance();
                    iRouteRoot.loadInto(RouteRegistry.groupsIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RouteCard build(String path) {
        RouterLog.info(TAG, "build path=" + path);
        if (!initialized) {
            RouterLog.error(TAG, "Invoke init(context) first!");
            return null;
        }
        // An empty path throws, unlike the uninitialized case, which returns null.
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException(TAG + "path is invalid!");
        } else {
            // The group is the first segment of the path and may be null, as extractDefaultGroup
            // shows.
            return new RouteCard(path, extractDefaultGroup(path));
        }
    }

    public RouteCard build(String path, String group) {
        RouterLog.info(TAG, "build path=" + path + " group=" + group);
        if (!initialized) {
            RouterLog.error(TAG, "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException(TAG + "path or group is invalid!");
        } else {
            return new RouteCard(path, group);
        }
    }

    /**
     * Extract the default group from path.
     */
    private String extractDefaultGroup(String path) {

        // This only logs; the substring below still runs and decides the result.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            RouterLog.error(TAG, TAG + "Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }

        try {
            // Takes the text between the leading slash and the next slash, so "/user/profile"
            // gives "user". Without a second slash, indexOf returns -1, substring throws and null
            // is returned; "//x" and "a/b" both produce an empty group, which also ends as null.
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException(TAG + "Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            RouterLog.warn(TAG, "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T navigation2(Class<? extends T> service) {
        RouterLog.info(TAG, "navigation service=" + (service == null ? "" : service.getName()));
        if (!initialized) {
            RouterLog.error(TAG, "Invoke init(context) first!");
            return null;
        }
        return findService(service);
    }

    /**
     * 查找并返回服务实例
     */
    @SuppressWarnings("unchecked")
    private <T> T findService(Class<? extends T> serviceClass) {
        T interfaceService = null;
        try {
            RouteCard serviceCard = findCard(serviceClass.getName());
            if (null != serviceCard) {
                prepareCard(serviceCard);
                // The cast to T is unchecked, so a registered service of another type only fails
                // at the caller's assignment.
                interfaceService = (T) serviceCard.getService();
            }
        } catch (Exception e) {
            RouterLog.warn(TAG, e.getMessage());
        }
        return interfaceService;
    }

    private RouteCard findCard(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            RouterLog.info(TAG, "serviceName is empty!!");
            return null;
        }
        // Keyed by the fully qualified service class name; the metadata supplies the path and
        // group for a fresh card.
        RouteMeta serviceAnnotationMeta = RouteRegistry.servicesIndex.get(serviceName);
        if (serviceAnnotationMeta == null) {
            return null;
        } else {
            return new RouteCard(serviceAnnotationMeta.getPath(), serviceAnnotationMeta.getGroup());
        }
    }

    /**
     * 必须传入调用方的context才能startActivityForResult
     */
    public Object navigateTo(Context activity, RouteCard card, int requestCode, NavigationCallback callback) {
        RouterLog.info(TAG, "card=" + StringUtils.toJsonString(card) + "requestCode=" + requestCode);
        if (!initialized) {
            RouterLog.error(TAG, "Invoke init(context) first!");
            return null;
        }

        // Resolution errors, such as an unknown path or group, are reported through onNotFound and
        // a null result instead of propagating.
        try {
            prepareCard(card);
        } catch (Exception e) {
            RouterLog.warn(TAG, e.getMessage());
            RouterLog.warn(TAG, "There's no route matched!\n" +
                    " Path = [" + card.getPath() + "]\n" +
                    " Group = [" + card.getGroup() + "]");
            if (null != callback) {
                callback.onNotFound(card);
            }
            return null;
        }

        if (null != callback) {
            callback.onFound(card);
        }
        // onFound runs before dispatch, so for activities it fires before the start happens.
        return dispatch(activity, card, requestCode, callback);
    }

    /**
     * Synchronized because it reads and changes the shared registry maps. When the path is not in
     * routes yet, it creates the card's group class, loads that group's routes into routes,
     * removes the group from groupsIndex so it loads only once, and calls itself again. If the
     * loaded routes still lack the path, the second pass finds no group and throws.
     */
    private synchronized void prepareCard(RouteCard card) {
        if (null == card) {
            throw new RuntimeException(TAG + "card is null!");
        }

        RouteMeta routeMeta = RouteRegistry.routes.get(card.getPath());

        if (null == routeMeta) {
            Class<? extends IRouteGroup> groupMeta = RouteRegistry.groupsIndex.get(card.getGroup());
            if (null == groupMeta) {
                throw new RuntimeException(TAG + "There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
            } else {
                try {
                    IRouteGroup iGroupInstance = groupMeta.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouteRegistry.routes);
                    RouteRegistry.groupsIndex.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException(TAG + "Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }
                prepareCard(card);
            }
        } else {
            // Copies destination and type from the metadata onto the card, where dispatch and
            // createIntent read them.
            card.setDestination(routeMeta.getDestination());
            card.setType(routeMeta.getType());
            switch (routeMeta.getType()) {
                case CUSTOM_SERVICE:
                    Class serviceMeta = routeMeta.getDestination();
                    // Instances are cached per destination class, so each service class is created
                    // and given init(appContext) once and then shared by later lookups.
                    IServices serviceInstance = RouteRegistry.serviceInstances.get(serviceMeta);
                    if (serviceInstance == null) {
                        try {
                            IServices newInstance = (IServices) serviceMeta.getConstructor().newInstance();
                            newInstance.init(appContext);
                            RouteRegistry.serviceInstances.put(serviceMeta, newInstance);
                            serviceInstance = newInstance;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RouterLog.error(TAG, "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setService(serviceInstance);
                    break;
                default:
                    break;
            }
        }
    }

    private Object dispatch(final Context context, final RouteCard card, final int requestCode, final NavigationCallback callback) {
        // A null context falls back to the application context stored by init.
        final Context currentContext = null == context ? appContext : context;
        Object instance = null;

        switch (card.getType()) {
            case CUSTOM_SERVICE:
                instance = card.getService();
                break;

            case ACTIVITY:
                // For activities the return value stays null; the start runs at once when already
                // on the main thread and is posted to it otherwise.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        startTarget(currentContext, card, createIntent(currentContext, card), requestCode, callback);
                    }
                });

                break;
            default:
                break;
        }
        return instance;
    }

    private Intent createIntent(Context context, RouteCard card) {
        Intent intent = new Intent(context, card.getDestination());
        int flags;

        flags = card.getFlags();
        // A flags value of -1 is skipped, so the intent keeps its default flags.
        if (-1 != flags) {
            intent.setFlags(flags);
        }
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK; it is added after setFlags so that setFlags does not overwrite
        // it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    private void startTarget(Context context, RouteCard card, Intent intent, int requestCode, NavigationCallback callback) {
        // A negative requestCode means a plain start. With a non-negative code, a non-activity
        // context only logs a warning and starts nothing, yet onArrived still fires below.
        if(requestCode >= 0) {  // Need start for result
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                RouterLog.warn(TAG, "Must use [navigation(activity, ...)] to support [startActivityForResult]");
            }

        } else {
            context.startActivity(intent);
        }

        if (null != callback) {
            callback.onArrived(card);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread and posts to mainHandler otherwise.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Clears the flag and the registry under the instance lock, so build, navigation2 and
     * navigateTo return null until init scans the routes package again.
     */
    public synchronized void destroy() {
        RouterLog.info("RiverRouter::", "destroy");
        // appContext is kept, and routes must be loaded again by init before use.
        initialized = false;
        RouteRegistry.clear();
    }
}
