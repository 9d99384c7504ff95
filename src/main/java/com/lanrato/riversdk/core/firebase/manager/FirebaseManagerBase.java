/*
 * Handles taps on notifications and throttles the prompt that asks the user to turn notifications
 * on. handleLaunchIntent turns the string extras of a matching launch intent into JSON and caches
 * it in FirebasePreferences. dispatchCachedIntent later reads that JSON back into a Bundle.
 * handleNewIntent instead passes the intent's own extras on at once. Both routes end in
 * dispatchBundle, which hands the Bundle to the subclass and then clears the cache.
 * checkPermissionStatus uses a stored prompt count and last prompt time to decide when the
 * subclass should show its dialog.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.util.PermissionUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * FireBase推送手动实现类
 */


public abstract class FirebaseManagerBase {

    protected static final String TAG = "FirebaseManager";
    /**
     * Intents with any other action are ignored by handleLaunchIntent and handleNewIntent.
     */
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    /**
     * Extra read from the notification intent and passed, possibly null, to onSendIdReceived.
     */
    public static final String SEND_ID_KEY = "SEND_ID";
    public static final String FB_SHARE_TYPE = "fb_share";
    public static final String FB_SOCIAL_TYPE = "fb_social";



    public static final String OPEN_WINDOW_TYPE = "open_window";
    public static final String HIDE_WINDOW_TYPE = "hide_window";

    public static final String HIDE_WINDOW_LABEL = "隐藏浮层";
    public static final String OPEN_WINDOW_LABEL = "打开浮层";

    public static final String WEBVIEW_TYPE = "webview";
    public static final String BROWSER_TYPE = "browser";

    /**
     * Shared store for the prompt count, the last prompt time and the cached notification JSON.
     */
    protected FirebasePreferences cache = FirebasePreferences.getInstance();
    protected Gson gson = GsonHelper.getGson();

    /**
     * 显示推送通知权限弹框
     * @param activity
     */
    public abstract void showNoticeDialog(Activity activity);

    /**
     * 隐藏推送通知权限弹框
     * @param activity
     */
    public abstract void dismissNoticeDialog(Activity activity);

    /**
     * 处理用户是否打开推送通知权限
     * @param activity
     */
    public void checkPermissionStatus(Activity activity){
        // A dead or finishing activity returns here, before any counter is read or changed.
        if (!ActivityUtils.isActivityAlive(activity)){
            LogHelper.e(TAG,"checkPermissionStatusInterGame activity["+activity+"] is invaild!!");
            return;
        }

        LogHelper.d(TAG,"checkPermissionStatusInterGame");

        // Resetting the count to 0 means that if notifications are later turned off, the next
        // check prompts at once.
        if (PermissionUtils2.areNotificationsEnabled(activity.getApplicationContext())) {
            cache.setPermissionDialogCount(activity.getApplicationContext(),0);
        } else {
            long currTime = System.currentTimeMillis();
            long lastDialogTime = cache.getLastPermissionDialogTime(activity.getApplicationContext());

            // 7 days in milliseconds is 604,800,000.
            long sevenDays = 7L * 24 * 60 * 60 * 1000;//7天

            int dialogCount = cache.getPermissionDialogCount(activity.getApplicationContext());

            // Prompt spacing: at count 0 prompt now; at counts 1 to 3 wait more than 7 days; above
            // 3 wait more than 30 days. Trace: prompts at day 0, 7, 14 and 21 raise the count to
            // 4, and after that one prompt is allowed per 30 days.
            if (dialogCount == 0) {
                recordPermissionPrompt(activity);
            } else if(dialogCount > 3) {
                // The 30L keeps this in long arithmetic, since 2,592,000,000 ms would overflow an
                // int.
                if (currTime - lastDialogTime > 30L * 24 * 60 * 60 * 1000) {//30天
                    recordPermissionPrompt(activity);
                }
            } else {
                if (currTime - lastDialogTime > sevenDays) {
                    recordPermissionPrompt(activity);
                }
            }
        }
    }

    /**
     * 缓存通知栏消息
     * @param context
     * @param intent
     */
    public void handleLaunchIntent(Context context,Intent intent){
        LogHelper.d(TAG,"onCreate");
        String saveIntent = null;
        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction()) && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Only String values are kept, because dispatchCachedIntent casts every cached value
            // back to String.
            HashMap destonation = new HashMap();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                LogHelper.d(TAG, "onCreate intent key:"+key+",value:"+value);
                if (value instanceof String) {
                    destonation.put(key, value);
                }
            }
            // If serialization fails, saveIntent stays null and nothing is cached or reported.
            try {
                saveIntent = gson.toJson(destonation);
                LogHelper.d(TAG, "onCreate notification data=" + saveIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isNotEmpty(saveIntent)) {
                cache.setNotificationData(context, saveIntent);
                // The send id comes from the live Bundle, so it is reported even though it is also
                // in the cached JSON.
                String sendId = bundle.getString(SEND_ID_KEY);
                onSendIdReceived(context,sendId);
            }
        }
    }

    /**
     * 处理缓存通知栏数据
     * @param activity
     */
    public void dispatchCachedIntent(Activity activity){
        // The activity must not be null; it is used without a check.
        String data = cache.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + data);
        // The empty string that dispatchBundle writes counts as nothing cached, so each cached
        // payload is dispatched only once.
        if (!TextUtils.isEmpty(data)) {
            Map<String, Object> destination = null;
            try {
                // A parse failure leaves destination null, so nothing is dispatched and the bad
                // cached JSON stays in place.
                destination = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (destination != null) {
                //将Map转换成Bundle(不支持嵌套的JSON结构)
                Bundle reportData = new Bundle();
                for (String key : destination.keySet()) {
                    // Every value must be a JSON string; a number or a nested object would make
                    // this cast throw.
                    reportData.putString(key, (String) destination.get(key));
                }
                dispatchBundle(activity, reportData);
            }
        }
    }

    /**
     * activity的onNewIntent
     * @param activity
     * @param intent
     */
    public void handleNewIntent(Activity activity,Intent intent){
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));

        // Nothing is cached on this path. Because dispatchBundle clears the cache, any payload
        // cached earlier is discarded.
        if (intent != null
                && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())
                && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String sendId = bundle.getString(SEND_ID_KEY);
            onSendIdReceived(activity.getApplicationContext(),sendId);
            dispatchBundle(activity, bundle);
        }
    }

    /**
     * 收到通知的SEND_ID后的处理
     * @param context
     * @param id
     */
    protected abstract void onSendIdReceived(Context context,String id);

    /**
     * A null bundle leaves the cache as it is. Otherwise the subclass handles the bundle first and
     * the cache is cleared afterwards.
     */
    protected void dispatchBundle(Activity activity, Bundle bundle) {
        if (bundle != null) {
            handleOpenGameBundle(activity, bundle);
            cache.setNotificationData(activity.getApplicationContext(), "");
        }
    }

    /**
     * Shows the dialog, stamps the current time, then re-reads the count from the cache and stores
     * it plus one.
     */
    private void recordPermissionPrompt(Activity activity) {
        showNoticeDialog(activity);
        long currTime = System.currentTimeMillis();
        cache.setLastPermissionDialogTime(activity.getApplicationContext(),currTime);
        int count = cache.getPermissionDialogCount(activity.getApplicationContext());
        count ++;
        cache.setPermissionDialogCount(activity.getApplicationContext(),count);
    }

    protected abstract void handleOpenGameBundle(Activity activity, Bundle bundle);
}
