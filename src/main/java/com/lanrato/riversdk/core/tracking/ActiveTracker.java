/*
 * Reports an app activation to a server URL, making at most three attempts. On every start it
 * either records the install time (first-run flag unset) or sends the number of days since install
 * to the data monitor, then schedules attempt 1. Each attempt runs RequestTask on a background
 * thread. RequestTask ensures a unique device id exists, then posts a message to a main-looper
 * handler that issues the POST. A result of 1 sets the first-run flag; any other result or an
 * error schedules the next attempt. All state is static and shared across start calls.
 */
package com.lanrato.riversdk.core.tracking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.RequestManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActiveTracker {

    /**
     * Only message code the handler acts on. arg1 carries the attempt number and obj carries the
     * bundle.
     */
    public static final int MSG_REQUEST_TRACK = 0x2710;

    public static final String TAG = "SDKTrackerManager";

    private static String reportUrl;
    private static Context appContext;
    /**
     * Created on the first schedule and reused afterwards, so it keeps the context and bundle from
     * the first start call even if start runs again.
     */
    private static RequestTask requestTask;

    private static TrackerHandler handler;

    static {
        // Bound to the main looper, so sendReport always begins its request on the main thread.
        handler = new TrackerHandler(Looper.getMainLooper());
    }

    public static void start(Context context, Bundle bundle) {
        int activeDays = 0;
        appContext = context.getApplicationContext();
        // The url is taken out of the bundle, so the bundle later wrapped in RequestEntity no
        // longer holds it.
        reportUrl = bundle.getString("url");
        bundle.remove("url");

        // FIRST_RUN_FLAG is set only after a successful report. Until then, every start takes this
        // branch and overwrites the stored install time with the current time.
        if (!PreferenceUtils.getBoolean(appContext, AdSdkManager.FIRST_RUN_FLAG, false)) {
            UserInfo.getInstance().setAccountLevel(1);
            Long nowTime = System.currentTimeMillis();
            PreferenceUtils.putLong(appContext, AdSdkManager.AD_PLUGIN_TAG, AdSdkManager.KEY_INSTALL_TIME, nowTime);
        } else {
            UserInfo.getInstance().setAccountLevel(0);
            long installTime = PreferenceUtils.getLong(appContext, AdSdkManager.AD_PLUGIN_TAG, AdSdkManager.KEY_INSTALL_TIME, 0l);
            try {
                // If the day count throws, the stored and current times, the day count (still 0)
                // and the error text are logged to AppsFlyer as reportActiveError.
                activeDays = ActivityUtils.getActiveDays(installTime);
                LogHelper.i(TAG, "activeDays:" + activeDays);
                RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Map<String, Object> data = new HashMap<>();
                data.put(AdSdkManager.KEY_INSTALL_TIME, installTime);
                data.put(AdSdkManager.KEY_CURRENT_TIME, System.currentTimeMillis());
                data.put("activeDays", activeDays);
                data.put("errorMsg", e.toString());
                AppsFlyerLib.getInstance().logEvent(appContext, "reportActiveError", data);
            }
        }

        scheduleReport(appContext, bundle, 1);
    }

    private static void scheduleReport(Context context, Bundle bundle, int requestCount) {
        if (requestTask == null) {
            requestTask = new RequestTask(context, bundle);
        }

        // Attempts count from 1 and a count above 3 is dropped with no further work. For example,
        // failures on attempts 1, 2 and 3 produce a count of 4, which ends the chain.
        if (requestCount <= 3) {
            requestTask.setRequestCount(requestCount);
            TaskExecutor.getInstance().runInBackground(requestTask);
        }
    }

    private static void sendReport(final Context context, final Bundle bundle, final int requestCount) {
        RequestEntity requestEntity = new RequestEntity(bundle);
        RequestManager.getInstance().doPostRequest(context, reportUrl, requestEntity, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Only a result of exactly 1 counts as success. A missing result reads as 0
                // through optInt and triggers a retry.
                if (data.optInt("result") == 1) {
                    PreferenceUtils.putBoolean(context, AdSdkManager.FIRST_RUN_FLAG, true);
                } else {
                    scheduleReport(context, bundle, requestCount + 1);
                }
            }

            @Override
            public void callbackError(String msg) {
                scheduleReport(context, bundle, requestCount + 1);
            }
        });
    }

    private static class TrackerHandler extends Handler {

        public TrackerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_TRACK:
                    int requestCount = msg.arg1;
                    Bundle bundle = (Bundle) msg.obj;
                    sendReport(appContext, bundle, requestCount);
                    break;
            }
        }
    }

    private static class RequestTask implements Runnable {
        private Context context;
        private Bundle bundle;
        private int requestCount;

        public RequestTask(Context context, Bundle bundle) {
            this.context = context;
            this.bundle = bundle;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        @Override
        public void run() {
            // The device id is looked up here on the background thread, before the message hands
            // the request over to the main looper.
            if (StringUtils.isEmpty(SdkState.getInstance().getUniqueId())) {
                String uniqueId = DeviceUtils.getDeviceId(context);
                SdkState.getInstance().setUniqueId(context, uniqueId);
            }

            Message msg = Message.obtain();
            msg.what = MSG_REQUEST_TRACK;
            msg.arg1 = requestCount;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }
}
