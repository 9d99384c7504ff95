/*
 * Builds and dispatches analytics events. The trackEvent overloads turn a map or a JSON string
 * into a parameter map, optionally add shared device, user and SDK values, and hand the result to
 * track. track forwards the map to the given IRiverDataAnalytics, records the event name in
 * EventDao and then notifies the listeners in order, and it does all of this only when an
 * analytics instance is supplied. The key-based overloads instead serialize the whole parameter
 * map to one JSON string and send it as the only value under that key. The remaining helpers
 * rewrite a data map in place: user fields, a URL cut at its query, and a cleaned, shortened
 * message.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";
    /**
     * Character cap that handleMsg applies after special characters are replaced.
     */
    public static final int MSG_MAX_LENGTH = 500;


    /**
     * 上报事件，默认包含公共参数
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> valueMap,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        // Public parameters are always added on this path.
        trackEvent(context, eventName, valueMap, true, riverDataAnalytics,
                eventListeners);
    }


    /**
     * 上报事件
     *
     * @param addPublicParams 是否添加公共参数
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> valueMap,
                                  boolean addPublicParams, IRiverDataAnalytics riverDataAnalytics
            , List<ITrackEventListener> eventListeners) {
        // valueMap must be non-null, since it is printed here and written to by addPublicParams.
        // It is changed in place, so the caller's map gains the public keys.
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", data=" + valueMap.toString());
        if (addPublicParams) {
            addPublicParams(valueMap);
        }
        track(context, eventName, valueMap, riverDataAnalytics, eventListeners);
    }

    /**
     * 上报事件，properities 为json字符串，解析成 Map 后上报
     */
    public static void trackEvent(Context context, String eventName, String properities,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", properities=" + properities);
        Map<String, Object> valueMap = new HashMap<>();
        try {
            // Gson reads the JSON into an untyped Map, so numbers arrive as Double and nested
            // objects as maps. A null result, as for empty input, sends an event with only public
            // parameters. Public values are added after parsing, so they replace same-named JSON
            // keys, except roleId, roleName and serverId.
            Map oriValueMap = GsonHelper.getGson().fromJson(properities, Map.class);
            if (oriValueMap != null) {
                valueMap.putAll(oriValueMap);
            }
            trackEvent(context, eventName, valueMap, riverDataAnalytics, eventListeners);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件，properities 的字符串格式会转换成 Map 方式存储json字符串
     */
    public static void trackEvent(Context context, String eventName, String key,
                                  String properities, IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        // Public parameters go in first here, so JSON keys in properities override them, which is
        // the reverse of the map-based overload.
        Map<String, Object> oriValueMap = new HashMap<>();
        addPublicParams(oriValueMap);

        Gson gson = GsonHelper.getGson();
        if (TextUtils.isEmpty(properities)) {
            // With no properities, the event carries only the public parameters, as one JSON
            // string under key.
            String eventValue = gson.toJson(oriValueMap);
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put(key, eventValue);
            LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + eventValue);
            track(context, eventName, valueMap, riverDataAnalytics, eventListeners);
        } else {
            try {
                Map newdesMap = gson.fromJson(properities, Map.class);
                if (newdesMap != null) {
                    oriValueMap.putAll(newdesMap);
                }
                String eventValue = gson.toJson(oriValueMap);
                Map<String, Object> valueMap = new HashMap<>();
                // The sent map has exactly one entry: key mapped to the JSON text of the merged
                // public and parsed values.
                valueMap.put(key, eventValue);
                LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + eventValue);
                track(context, eventName, valueMap, riverDataAnalytics, eventListeners);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报事件
     */
    public static void trackEvent(Context context, String eventName, String key,
                                  Map<String, Object> valueMap,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        // The caller's valueMap is enriched in place before it is serialized, so it still holds
        // the public keys afterwards.
        addPublicParams(valueMap);
        Gson gson = GsonHelper.getGson();
        String eventValue = gson.toJson(valueMap);
        Map<String, Object> valueMap1 = new HashMap<>();
        valueMap1.put(key, eventValue);
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", eventValue=" + eventValue);
        track(context, eventName, valueMap1, riverDataAnalytics, eventListeners);
    }

    /**
     * 上报事件
     */
    private static void track(final Context context, final String eventName,
                              final Map<String, Object> valueMap,
                              final IRiverDataAnalytics riverDataAnalytics,
                              final List<ITrackEventListener> eventListeners) {
        // With a null analytics instance the event is not sent, not recorded and not passed to
        // listeners. Otherwise the order is: send, then count in EventDao, then listeners, which
        // get the same map that was sent.
        if (riverDataAnalytics != null) {
            riverDataAnalytics.trackEvent(context, eventName, valueMap);
            EventDao.getInstance().recordEvent(context, eventName);
            notifyEventListener(eventName, valueMap, eventListeners);
        }
    }

    /**
     * 事件上报后进行的处理
     */
    private static void notifyEventListener(final String eventName, final Map<String, Object> valueMap,
                                            List<ITrackEventListener> trackEventListeners) {
        if (trackEventListeners != null && !trackEventListeners.isEmpty()) {
            // Listeners run synchronously on the calling thread in list order. An exception from
            // one stops the rest and propagates to the trackEvent caller.
            for (ITrackEventListener listener : trackEventListeners) {
                listener.onTrack(eventName, valueMap);
            }
        }
    }

    /**
     * 添加公共参数
     */
    public static void addPublicParams(Map<String, Object> paramMap) {
        // The server token is reported as loginAccount, and the PRODUCTID config entry is reported
        // as gameId.
        String userId = UserInfo.getInstance().getServerToken();
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String currTime = String.valueOf(System.currentTimeMillis());
        paramMap.put("country", SdkState.getInstance().getCountry());
        paramMap.put("loginAccount", userId);
        paramMap.put("language", SdkState.getInstance().getLanguage());
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing. A null result makes battery an empty string.
        Intent battery = RiverSDKApplicationProxy.getApplication().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The percentage uses integer math, level*100/scale, with the scale defaulting to 100:
        // level 37 of scale 50 gives 74.
        paramMap.put("battery", battery == null ? "" : String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100))); //电量百分比
        // These keys are written unconditionally, so they replace any value the caller had already
        // put in the map.
        paramMap.put("isFirst", String.valueOf(UserInfo.getInstance().getAccountLevel()));
        paramMap.put("phoneModel", DeviceUtils.getDeviceName());
        paramMap.put("devicePlate", SdkState.getInstance().getDeviceType());
        paramMap.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        paramMap.put("osVersion", SdkState.getInstance().getOsVersion());
        paramMap.put("publishPlatForm",
                SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        paramMap.put("sdkVersion", SdkState.getInstance().getPlatformVersionCode());//平台SDK version code
        paramMap.put("sdkVersionName", SdkState.getInstance().getPlatformVersionName()); //平台SDK version name
        paramMap.put("gameId", gameId); //游戏ID
        paramMap.put("netType", SdkState.getInstance().getNetworkType()); //网络类型
        paramMap.put("timeZone", TimeZone.getDefault().getID());
        paramMap.put("packageVersion",
                SdkState.getInstance().getAppVersion());
        paramMap.put("timeStamp", currTime); //手机系统时间
        paramMap.put("ratio", SdkState.getInstance().getScreenResolution());//分辨率
        paramMap.put("appLanguage", UserInfo.getInstance().getAppLanguage());//游戏语言
        paramMap.put("device_brand", Build.BRAND); //手机品牌
        paramMap.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());//游戏版本号
        // Role and server fields are filled only when absent, so a caller-supplied value, such as
        // a roleId for another character, is kept.
        if (!paramMap.containsKey("roleId")) { //角色ID
            paramMap.put("roleId", UserInfo.getInstance().getRoleId());
        }
        if (!paramMap.containsKey("roleName")) { //角色名
            paramMap.put("roleName", UserInfo.getInstance().getRoleName());
        }
        if (!paramMap.containsKey("serverId")) { //服务器ID
            paramMap.put("serverId", UserInfo.getInstance().getServerCode());
        }
    }

    /**
     * 添加用户参数：账号、角色和服务器
     */
    public static void addUserParams(Map<String, Object> paramMap) {
        // Unlike addPublicParams, this overwrites all four keys even when they are already
        // present.
        paramMap.put("loginAccount", UserInfo.getInstance().getServerToken());
        paramMap.put("roleId", UserInfo.getInstance().getRoleId());
        paramMap.put("roleName", UserInfo.getInstance().getRoleName());
        paramMap.put("serverId", UserInfo.getInstance().getServerCode());
    }

    /**
     * 剪切 GET 请求的 URL，去掉参数部分
     */
    public static void clipGetRequsetUrl(Map<String, Object> dataMap) {
        // The value under url must be a String or null; any other type makes the cast throw.
        String url = (String) dataMap.get("url");
        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf("?");
            // The URL is cut at the first question mark only when that mark is not the first
            // character, so a/b?x=1 becomes a/b while ?x=1 is kept whole. A URL with no query is
            // written back unchanged.
            if (index > 0) {
                url = url.substring(0, index);
            }
            dataMap.put("url", url);
        }
    }

    /**
     * 处理消息，去除换行制表符之类的特殊符号，同时截取前面 500 个字符
     */
    public static void handleMsg(Map<String, Object> dataMap) {
        String msg = (String) dataMap.get("msg");
        if (!TextUtils.isEmpty(msg)) {
            String msgInfo = msg;
            // Each double quote, tab, carriage return and line feed becomes one space, so the
            // length does not change before truncation. A 620-character message keeps its first
            // 500 characters.
            Pattern p = Pattern.compile("\"|\t|\r|\n");
            Matcher m = p.matcher(msgInfo);
            msgInfo = m.replaceAll(" ");
            if (msgInfo.length() > MSG_MAX_LENGTH) {
                msgInfo = msgInfo.substring(0, MSG_MAX_LENGTH);
            }
            dataMap.put("msg", msgInfo);
        }
    }
}
