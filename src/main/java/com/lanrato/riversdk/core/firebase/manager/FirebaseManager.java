/*
 * Handles push notification launches and the notification-permission prompt, leaving the dialog,
 * token upload, routing and click statistics to subclasses. init must run first, because every
 * other concrete method reads the fields it sets. A cold start goes through onCreate, which saves
 * the string extras of an ACTION_OPEN_GAME_ACTIVITY intent as JSON in FirebaseDao and reports the
 * click. onReportServerCode later turns that JSON back into a Bundle and routes it. A launch into
 * a running activity goes through onNewIntent, which routes at once. Routing clears the saved
 * JSON, and checkPermissionStatusInterGame spaces out the dialog using a count and a time kept in
 * FirebaseDao.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseManager {

    protected static final String TAG = FirebaseManager.class.getSimpleName();

    protected Context mContext;
    protected FirebaseDao mFirebaseDao;
    protected Gson mGson;

    /**
     * The constructor leaves every field null; init supplies them.
     */
    protected FirebaseManager() {
    }

    /**
     * 初始化相关配置
     */
    public void init(Context context) {
        // The context is stored as given, and a new FirebaseDao and Gson replace any from an
        // earlier init call.
        mContext = context;
        mFirebaseDao = new FirebaseDao();
        mGson = new Gson();
    }

    public abstract void showPermssionDialog(Context context);

    /**
     * 上传firebase token
     * @param mActivity
     * @param callback
     */
    public abstract void uploadFirebaseTokenToServer(Activity mActivity, ResultCallback<String> callback);

    public void checkPermissionStatusInterGame() {
        LogHelper.d(TAG, "checkPermissionStatusInterGame");

        // When notifications are enabled, only the count is reset to 0, not the stored time, so if
        // they are later turned off the dialog shows again on the next check.
        boolean isNotificationOpened = NotificationUtil.isNotificationOpened(mContext);

        if (isNotificationOpened) {
            mFirebaseDao.setLastShowPermissionDialogCount(mContext, 0);
        } else {
            long curTime = System.currentTimeMillis();
            long lastTime = mFirebaseDao.getLastShowPermissionDialogTime(mContext);

            //1天毫秒数
            long oneDay = 86400000L;
            long oneWeek = oneDay * 7L;
            int showDialogCount = mFirebaseDao.getLastShowPermissionDialogCount(mContext);

            // The order of checks matters: count 0 shows at once, counts 1 to 3 wait more than
            // seven days since the last show, and counts above 3 wait more than 30 days. Example:
            // count 3 and last shown 8 days ago gives 8 > 7, so the dialog shows and the count
            // becomes 4, after which only the 30-day rule applies.
            if (showDialogCount == 0) { //从来没有弹出过，则弹出
                handleShowPermissionDialog();
            } else if (showDialogCount > 3) { //弹出过3次以上以后，每个月弹出一次
                long oneMonth = oneDay * 30L;
                if (curTime - lastTime > oneMonth) {
                    handleShowPermissionDialog();
                }
            } else { //否则就是每周弹出一次
                if (curTime - lastTime > oneWeek) {
                    handleShowPermissionDialog();
                }
            }
        }
    }

    /**
     * 初始化传入Intent对象，用于获取推送数据参数
     *
     * @param intent
     */
    public void onCreate(Intent intent) {
        LogHelper.d(TAG, "onCreate");
        // Calling equals on the constant means an intent without an action is simply ignored.
        if (ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                //将数据存到本地
                Map<String, String> dataMap = new HashMap<>();
                try {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        LogHelper.d(TAG, "key:" + key + ",value:" + value);
                        // Only String extras are kept; other types are logged but dropped, so the
                        // saved JSON is a flat map of strings.
                        if (value instanceof String) {
                            dataMap.put(key, (String) value);
                        }
                    }
                    String data = mGson.toJson(dataMap);
                    Log.d(TAG, "notification data=" + data);
                    mFirebaseDao.setNotificationData(mContext, data);
                    // getString yields null when SEND_ID is absent, and that null is passed on to
                    // statisticNotificationClick.
                    String messageId = bundle.getString(SEND_ID);
                    statisticNotificationClick(messageId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void onReportServerCode() {
        String data = mFirebaseDao.getNotificationData(mContext);
        LogHelper.d(TAG, "onReportServerCode:data=" + data);
        Map<String, String> dataMap;
        // An empty or missing value means nothing is pending, so no route runs.
        if (!TextUtils.isEmpty(data)) {
            try {
                // Parse or routing failures are only printed; since handleRoute is then not
                // reached or does not finish, the saved JSON stays for the next call.
                dataMap = mGson.fromJson(data, new TypeToken<Map<String, Object>>() {
                }.getType());

                //将Map中的数据放到bundle中
                Bundle bundle = new Bundle();
                for (String key : dataMap.keySet()) {
                    String value = dataMap.get(key);
                    bundle.putString(key, value);
                }
                handleRoute(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 传入最新的Intent，用于获取推送数据参数
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        LogHelper.d(TAG, "onNewIntent:" + intent.getAction());
        if (ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String messageId = bundle.getString(SEND_ID);
                statisticNotificationClick(messageId);
                // handleRoute also clears any JSON saved earlier by onCreate, so
                // onReportServerCode will not route that older launch afterwards.
                handleRoute(bundle);
            }
        }
    }

    protected void handleRoute(Bundle bundle) {
        if (bundle != null) {
            // The clear happens only after executeRoute returns; if it throws, the saved data
            // stays.
            executeRoute(bundle);
            //进行路由操作的时候，把数据缓存清除
            mFirebaseDao.setNotificationData(mContext, "");
        }
    }

    /**
     * Shows the dialog, then records the current time and increments the stored count;
     * checkPermissionStatusInterGame reads both on its next call.
     */
    private void handleShowPermissionDialog() {
        showPermssionDialog(mContext);
        long curTime = System.currentTimeMillis();
        mFirebaseDao.setLastShowPermissionDialogTime(mContext, curTime);
        int showDialogCount = mFirebaseDao.getLastShowPermissionDialogCount(mContext);
        showDialogCount++;
        mFirebaseDao.setLastShowPermissionDialogCount(mContext, showDialogCount);

    }

    /**
     * The subclass acts on the bundle extras; it is reached only through handleRoute.
     */
    protected abstract void executeRoute(Bundle bundle);

    /**
     * Receives the SEND_ID extra, which may be null.
     */
    protected abstract void statisticNotificationClick(String messageId);

    //通知到游戏方的提示标志
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    public static final String SEND_ID = "SEND_ID";

    //open_window、browser、webview
    public static final String OPEN_WINDOW = "open_window";
    public static final String OPEN_BROWSER = "browser";
    public static final String OPEN_WEBVIEW = "webview";

    //fb_social、fb_share
    public static final String FB_SOCIAL = "fb_social";
    public static final String FB_SHARE = "fb_share";


    //显示和隐藏浮层
    public static final String HIDE_WINDOW = "hide_window";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";
    public static final String OPEN_WINDOW_STR = "打开浮层";

}
