package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.handler.IBaseEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;
import java.util.Set;

/**
 * 数据监控对外接口：通用事件、游戏事件以及SDK功能、失败、统计、界面事件
 */
public interface IRiverDataMonitor {

    boolean hasReportedEvent(String eventName);

    void registerTrackEventListener(ITrackEventListener trackEventListener);

    void trackEvent(String category, String eventName, String eventValue);

    void trackEvent(String category, String eventName, Map<String, Object> extras);

    void trackEvent(String category, String eventName);

    void trackEvent(String category, Map<String, Object> extras);

    void trackNetErrorEvent(String url, String netCode, String errorCode, String errMsg);

    void trackGameEvent(String eventName, String key, String value);

    String getPlayId();

    /**
     * An interceptor that returns true for a url keeps the default load-time report for it from
     * being sent.
     */
    void addTrackNetworkInterceptor(TrackNetworkInterceptor requestInterceptor);

    /**
     * Names added here are skipped by trackUIShow, including shows reported by
     * RiverActivityLifecycleCallback.
     */
    void addIgoreUIShowList(Set<String> uiNameList);

    void setGameVersion(String gameVersion);

    String getGameVersion();

    /**
     * 使用指定的第三方分析上报
     */
    IBaseEventHandler withAnylytics(IRiverDataAnalytics anylytics);

    void trackSDKInit();

    void trackShowPrivacy();

    void trackCallLogin(String loginType);

    void trackLoginCallback(String loginType);

    void trackCallBind(String loginType);

    void trackBindCallback(String loginType);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseSDK);

    void trackAddServer(RoleData roleData);

    void trackShare(SocialType socialType, String status);

    void trackInvite(SocialType socialType, String status);

    void trackUserCenter(String action);

    void trackPlayTime();

    void trackNetWorkLoadTime(Map<String, Object> extras);

    void trackWebLoadTime(Map<String, Object> extras);

    /**
     * Takes Object so both activities and other screens can be passed;
     * RiverActivityLifecycleCallback passes each started activity.
     */
    void trackUIShow(Object uiObject);

    void trackViewClick(Object uiObject, View view);

    void trackSDKRegister(UserType type);

    void trackUserActiveDays(int activeDays);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackNDollars(float dollars);

    void trackLoginFailed(UserType userType, int errorCode, String errorMsg);

    void trackRegisterFailed(int errorCode, String errorMsg);

    void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errorCode, String errorMsg);

    void trackWebLoadError(String url, String errorMsg, int errorCode);

    void trackAddServerFailed(RoleData data, int code, String message);
}
