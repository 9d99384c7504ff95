package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Records what reaches the AppsFlyer and Firebase Analytics SDKs (tests list these shadows and
 * instrument their packages), and lets each test start like a new process: Robolectric makes a new
 * Application per test but keeps the SDK's singletons.
 */
public class TrackingTestSupport {

    /** One event handed to an analytics SDK. */
    public static class Call {
        public final String sdk;
        public final String name;
        public final Map<String, Object> values;

        Call(String sdk, String name, Map<String, Object> values) {
            this.sdk = sdk;
            this.name = name;
            this.values = values;
        }
    }

    /**
     * Recorded calls may arrive from SDK background threads, so every read and write of this list
     * holds its monitor.
     */
    private static final List<Call> CALLS = new ArrayList<>();

    /** The conversion listener the SDK last gave AppsFlyerLib.init. */
    public static volatile AppsFlyerConversionListener conversionListener;
    /**
     * The dev key AppsFlyerLib.init was last called with.
     */
    public static volatile String appsFlyerDevKey;
    /** The dev key AppsFlyerLib.start was last called with. */
    public static volatile String appsFlyerStartKey;

    /** Class and static field of each SDK singleton that holds a context or cached state. */
    private static final String[][] SINGLETONS = {
            {"com.lanrato.riversdk.core.monitor.RiverDataMonitor", "instance"},
            {"com.lanrato.riversdk.core.monitor.dao.WebOperationsDao", "instance"},
            {"com.lanrato.riversdk.core.monitor.WebOperationTrackManager", "instance"},
            {"com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager", "instance"},
            {"com.lanrato.riversdk.core.tracking.AdSdkManager", "instance"},
            {"com.lanrato.riversdk.core.tracking.ActiveTracker", "requestTask"}};

    /** Drops the SDK singletons, so the next test's Application builds them again. */
    public static void forgetSingletons() throws ClassNotFoundException {
        // Class.forName throws for a listed class that no longer exists, so a stale entry fails
        // the teardown instead of leaving state behind.
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
    }

    /**
     * Clears the recorded calls and captured keys only; the singletons are dropped separately by
     * forgetSingletons.
     */
    public static void reset() {
        synchronized (CALLS) {
            CALLS.clear();
        }
        conversionListener = null;
        appsFlyerDevKey = null;
        appsFlyerStartKey = null;
    }

    /**
     * Returns a copy, so the caller can iterate while background threads keep recording; the list
     * is empty when nothing matched.
     */
    public static List<Call> calls(String sdk, String name) {
        List<Call> found = new ArrayList<>();
        synchronized (CALLS) {
            for (Call call : CALLS) {
                if (call.sdk.equals(sdk) && call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Lets queued background work finish, for checks that nothing (more) arrives. */
    public static void settle() throws InterruptedException {
        // Ten rounds of 30 ms, about 300 ms in all: work that a background thread posts after one
        // idle is run by the next.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    static void record(String sdk, String name, Map<String, Object> values) {
        synchronized (CALLS) {
            CALLS.add(new Call(sdk, name, values));
        }
    }

    /**
     * The shadow is matched by class name; the methods below stand in for the ones with the same
     * signatures there.
     */
    @Implements(className = "com.appsflyer.internal.AFa1aSDK", isInAndroidSdk = false)
    public static class ShadowAppsFlyerLib {

        @Implementation
        public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
            appsFlyerDevKey = devKey;
            conversionListener = listener;
            // Returns the real singleton so calls chained on the result still work.
            return AppsFlyerLib.getInstance();
        }

        @Implementation
        public void start(Context context, String devKey) {
            appsFlyerStartKey = devKey;
        }

        @Implementation
        public void logEvent(Context context, String name, Map<String, Object> values) {
            // Copies the map so later changes by the caller don't alter what was recorded; a null
            // map throws here.
            record("appsflyer", name, new HashMap<>(values));
        }
    }

    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class ShadowFirebaseAnalytics {

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Flattens the Bundle into a map so both SDKs' calls are checked the same way; null
            // params throw here.
            Map<String, Object> values = new HashMap<>();
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
            record("firebase", name, values);
        }
    }
}
