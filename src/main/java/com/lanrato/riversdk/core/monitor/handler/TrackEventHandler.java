/*
 * Turns SDK callbacks such as init, login, bind, purchase, share, failures, timings and UI shows
 * into named analytics events. Each track method builds a category, an event name and a parameter
 * map, then hands them to TrackEventUtil together with an analytics backend and the listener list
 * held here. Most events go through the trackEvent overloads with the backend given to the
 * constructor. Registration, active-days, first-purchase and dollar events go straight to the
 * Firebase provider, and game events are split between AppsFlyer and Firebase. The listener list
 * is created in the constructor, starts with a FirebaseConditionEventListener, grows through
 * registerTrackEventListener and is handed to handlers made by withAnylytics.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEventHandler implements IEventHandler {
    public static final String TAG = "TrackEventHandler";

    /**
     * Passed to EventDao and to every TrackEventUtil call made from this class.
     */
    private Context mContext;

    /**
     * Backend used by the trackEvent overloads and so by most track methods; the Firebase-only and
     * game-event paths do not pass it.
     */
    private IRiverDataAnalytics mRiverDataAnalytics;

    /**
     * Listeners handed to TrackEventUtil with each event; the AppsFlyer half of trackGameEvent
     * passes null instead.
     */
    private List<ITrackEventListener> mEventListeners;

    public TrackEventHandler(Context context, IRiverDataAnalytics riverDataAnalytics) {
        mContext = context;
        mRiverDataAnalytics = riverDataAnalytics;
        // Must run before any track call, since every path that forwards listeners reads this
        // list.
        initTrackEventListeners();
    }

    // 初始化事件列表
    private void initTrackEventListeners() {
        mEventListeners = new ArrayList<>();
        // The built-in listener is first, so registered listeners come after it in list order.
        mEventListeners.add(new FirebaseConditionEventListener());
    }

    @Override
    public boolean hasReportedEvent(String key) {
        // Answered by the EventDao singleton for this context; this handler keeps no record of its
        // own.
        return EventDao.getInstance().hasReportedEvent(mContext, key);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener trackEventListener) {
        // Null is ignored; duplicates are not checked, so registering the same listener twice adds
        // it twice.
        if (trackEventListener != null) {
            mEventListeners.add(trackEventListener);
        }
    }

    @Override
    public IBaseEventHandler withAnylytics(IRiverDataAnalytics riverDataAnalytics) {
        // The new handler receives this handler's context and the same listener list reference,
        // with the given backend in place of mRiverDataAnalytics.
        return new CustomEventHandlerImpl(mContext, riverDataAnalytics, mEventListeners);
    }

    private String formatTime(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * All four overloads forward to the matching TrackEventUtil overload, adding this handler's
     * context, backend and listeners; they differ only in whether a category, a single value or a
     * map is given.
     */
    @Override
    public void trackEvent(String category, String event, String value) {
        TrackEventUtil.trackEvent(mContext, category, event, value, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String category, String event, Map<String, Object> params) {
        TrackEventUtil.trackEvent(mContext, category, event, params, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String category, String event) {
        TrackEventUtil.trackEvent(mContext, category, event, mRiverDataAnalytics, mEventListeners);
    }

    
    /**
     * No category here: only the event name and map are forwarded.
     */
    @Override
    public void trackEvent(String event, Map<String, Object> params) {
        TrackEventUtil.trackEvent(mContext, event, params, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackNetErrorEvent(String category, String event, String apiName, String msg) {
        Gson gson = GsonHelper.getGson();
        Map<String, Object> params = new HashMap<>();
        // msg is put first, so a key named msg in the JSON from apiName overwrites it. Example:
        // msg "timeout" and apiName {"api":"login"} give params {msg=timeout, api=login}.
        params.put("msg", msg);
        Map<String, Object> hashMap;
        if (!TextUtils.isEmpty(apiName)) {
            // apiName holds a JSON object whose entries are merged into the params
            hashMap = gson.fromJson(apiName, Map.class);
            // Gson fills a raw Map, so JSON numbers arrive as Double values; text that is not
            // valid JSON makes fromJson throw before anything is tracked.
            params.putAll(hashMap);
            trackEvent(category, event, params);
        } else {
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackGameEvent(String category, String event, String value) {
        // The single entry is keyed by the event name. Example: category "level_up", event
        // "level", value "5" gives {level=5}, sent to AppsFlyer as event "level_up" and to
        // Firebase as event "level".
        Map<String, Object> params = new HashMap<>();
        params.put(event,value);
        //只用Appsflyer
        TrackEventUtil.trackEvent(mContext, category, params, false, AnalyticsProvider.APPSFLYER,null);
        //只用Firebase
        TrackEventUtil.trackEvent(mContext, event, params, false, AnalyticsProvider.FIREBASE,mEventListeners);
    }

    @Override
    public void trackSDKInit() {
        String category = "custom_sdk_func";
        String event = "sdk_init";

        // Init carries no fields, so the map stays empty; the event is identified by category and
        // name alone.
        Map<String, Object> params = new HashMap<>();
        trackEvent(category, event, params);
    }

    @Override
    public void trackShowPrivacy() {
        String category = "custom_sdk_func";
        String event = "show_privacy";
        Map<String, Object> params = new HashMap<>();
        trackEvent(category, event, params);
    }

    @Override
    public void trackCallLogin(String authenType) {
        String category = "custom_sdk_func";
        String event = "call_login";

        Map<String, Object> params = new HashMap<>();
        // authenType goes in under key "type" as given; a null value is stored as null in the map.
        params.put("type", authenType);
        trackEvent(category, event, params);
    }

    @Override
    public void trackLoginCallback(String authenType) {
        String category = "custom_sdk_func";
        String event = "login_callback";

        Map<String, Object> params = new HashMap<>();
        params.put("type", authenType);
        trackEvent(category, event, params);
    }

    @Override
    public void trackCallBind(String authenType) {
        String category = "custom_sdk_func";
        String event = "call_bind";

        Map<String, Object> params = new HashMap<>();
        params.put("type", authenType);
        trackEvent(category, event, params);
    }

    @Override
    public void trackBindCallback(String authenType) {
        String category = "custom_sdk_func";
        String event = "bind_callback";

        Map<String, Object> params = new HashMap<>();
        params.put("type", authenType);
        trackEvent(category, event, params);
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        String category = "custom_sdk_func";
        String event = "purchase";

        HashMap<String, Object> params = new HashMap<>();
        // purchaseInfo must not be null, because addPurchaseParams reads its fields straight away.
        addPurchaseParams(purchaseInfo, params);

        trackEvent(category, event, params);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String iapType) {
        String category = "custom_sdk_func";
        String event = "store";

        Map<String, Object> params = new HashMap<>();
        addPurchaseParams(purchaseInfo,params);
        params.put("type", iapType);

        // A third_part purchase is reported under event "third_part" instead of "store"; any other
        // iapType, null included, keeps "store". The type param is set either way.
        if ("third_part".equals(iapType)) {
            event = iapType;
        }

        trackEvent(category, event, params);

    }

    @Override
    public void trackAddServer(RoleData roleData) {
        String category = "custom_sdk_func";
        String event = "add_server";

        // Without role data nothing is sent.
        if (roleData != null) {
            HashMap<String, Object> params = new HashMap<>();
            addRoleDataParams(roleData, params);

            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackShare(SocialType type, String result) {
        String category = "custom_sdk_func";
        String event = "share";
        if (type != null) {
            // The social type's simple name goes under "type" and result under "status"; a null
            // type sends nothing.
            String name = type.getSimpleName();
            Map<String, Object> params = new HashMap<>();
            params.put("status", result);
            params.put("type",name);
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackInvite(SocialType type, String result) {
        String category = "custom_sdk_func";
        String event = "invite";
        // Same fields and null rule as trackShare; only the event name differs.
        if (type != null) {
            String name = type.getSimpleName();
            Map<String, Object> params = new HashMap<>();
            params.put("status", result);
            params.put("type",name);
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackUserCenter(String authenType) {
        String category = "custom_sdk_func";
        String event = "user_center";

        Map<String, Object> params = new HashMap<>();
        params.put("type", authenType);
        trackEvent(category, event, params);
    }

    @Override
    public void trackPlayTime() {
        String category = "custom_sdk_statistics";
        String event = "play_time";

        // "0" while no role is chosen, "1" otherwise.
        String roleId = UserInfo.getInstance().getRoleId();
        Map<String, Object> params = new HashMap<>();
        // The role id is read from the UserInfo singleton at call time, so the status reflects the
        // role chosen when this runs.
        if (TextUtils.isEmpty(roleId)) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        trackEvent(category, event, params);
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> params) {
        String category = "custom_sdk_statistics";
        String event = "network";

        if (params != null) {
            //截取url
            TrackEventUtil.clipGetRequsetUrl(params);
            // The map the caller passed is what gets tracked, not a copy; a null map sends
            // nothing.
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> params) {
        String category = "custom_sdk_statistics";
        String event = "web_load_time";

        // Same flow as trackNetWorkLoadTime; only the event name differs.
        if (params != null) {
            //截取url
            TrackEventUtil.clipGetRequsetUrl(params);
            trackEvent(category, event, params);
        }
    }


    @Override
    public void trackUIShow(Object uiObject) {
        String category = "custom_sdk_ui";//event 的category固定， action是页面名称

        if (uiObject != null) {
            // The event name is the runtime class's simple name, e.g. a class LoginDialog gives
            // event "LoginDialog"; an anonymous class has an empty simple name.
            String event = uiObject.getClass().getSimpleName();

            HashMap<String, Object> params = new HashMap<>();
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackViewClick(Object eventSource, View view) {
        // Handled entirely by RiverAutoTrackHelper; this handler's backend and listeners are not
        // passed along.
        RiverAutoTrackHelper.trackViewOnClick(eventSource, view);
    }

    @Override
    public void trackSDKRegister(UserType type) {
        if (type != null) {
            // The user type is mapped to a string through CallLoginType and sent as "sdk_register"
            // to Firebase only, with the listeners but without mRiverDataAnalytics.
            String method = CallLoginType.get(type);
            Map<String,Object> params = new HashMap<>();
            params.put("type", method);
            TrackEventUtil.trackEvent(mContext,"sdk_register",params,AnalyticsProvider.FIREBASE, mEventListeners);
        }
    }

    @Override
    public void trackUserActiveDays(int days) {
        // Zero or negative counts send nothing. The count is part of the event name, e.g. 7 gives
        // "activeDays_7", so each day count is a separate event.
        if (days > 0) {
            String event = "activeDays_" + days;
            Map<String,Object> params = new HashMap<>();
            TrackEventUtil.trackEvent(mContext,event,params,AnalyticsProvider.FIREBASE, mEventListeners);
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            // Only the product id is sent with the Firebase first_purchase event.
            Map<String,Object> params = new HashMap<>();
            params.put("productId", purchaseInfo.getProductId());
            TrackEventUtil.trackEvent(mContext,"first_purchase",params,AnalyticsProvider.FIREBASE, mEventListeners);
        }
    }

    @Override
    public void trackNDollars(float dollars) {
        HashMap<String,Object> params = new HashMap<>();
        TrackEventUtil.trackEvent(mContext,"one_dollar",params,AnalyticsProvider.FIREBASE, mEventListeners);
    }

    @Override
    public void trackLoginFailed(UserType type, int errorCode, String msg) {
        if (type != null) {
            // The mapped login type is the event name itself, not a parameter, so each login type
            // gets its own failure event under custom_sdk_failed.
            String event = CallLoginType.get(type);
            String category = "custom_sdk_failed";
            Map<String, Object> params = new HashMap<>();
            // Error codes are stored as strings in every failure event except trackWebLoadError,
            // which stores the int.
            params.put("errorCode", String.valueOf(errorCode));
            params.put("msg", msg);

            // handleMsg runs on the finished map just before it is sent.
            TrackEventUtil.handleMsg(params);
            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String msg) {
        String category = "custom_sdk_failed";
        String event = "register";

        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", String.valueOf(errorCode));
        params.put("msg", msg);

        TrackEventUtil.handleMsg(params);
        trackEvent(category, event, params);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, int errorCode, String msg) {
        String category = "custom_sdk_failed";
        String event = "store";
        if (purchaseInfo != null) {
            Map<String, Object> params = new HashMap<>();
            addPurchaseParams(purchaseInfo, params);
            // type must not be null, because its enum name is taken without a check.
            params.put("type", type.name());
            params.put("errorCode", String.valueOf(errorCode));
            params.put("msg", msg);

            TrackEventUtil.handleMsg(params);
            // A reward purchase, where isReward() equals "1", is reported as event "pre_register"
            // instead of "store"; the same value also goes in under isReward.
            if ("1".equals(purchaseInfo.isReward())) {
                event = "pre_register";
            }

            trackEvent(category, event, params);
        }
    }

    @Override
    public void trackWebLoadError(String url, String msg, int errorCode) {
        String category = "custom_sdk_failed";
        String event = "webview";

        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("msg", msg);
        params.put("errorCode", errorCode);

        // clipGetRequsetUrl runs before handleMsg, and both receive this map just before it is
        // tracked.
        TrackEventUtil.clipGetRequsetUrl(params);
        TrackEventUtil.handleMsg(params);
        trackEvent(category, event, params);
    }

    @Override
    public void trackAddServerFailed(RoleData roleData,int errorCode, String msg) {
        String category = "custom_sdk_failed";
        String event = "add_server";

        // Without role data nothing is sent; otherwise the role fields plus error code and message
        // go out as add_server under custom_sdk_failed.
        if (roleData != null) {
            Map<String, Object> params = new HashMap<>();
            addRoleDataParams(roleData, params);
            params.put("errorCode", String.valueOf(errorCode));
            params.put("msg", msg);

            TrackEventUtil.handleMsg(params);
            trackEvent(category, event, params);
        }
    }

    /**
     * Copies eight purchase fields into params, overwriting any keys of the same name. Only
     * purchaseType is turned into a string; the rest keep the getters' types. purchaseInfo must be
     * non-null.
     */
    private void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> params) {

        params.put("productId", purchaseInfo.getProductId());
        params.put("serverId", purchaseInfo.getServerId());
        params.put("roleId", purchaseInfo.getRoleId());
        params.put("roleName", purchaseInfo.getRoleName());
        params.put("roleLevel", purchaseInfo.getRoleLevel());
        params.put("cpOrderId", purchaseInfo.getCpOrderId());
        params.put("isReward", purchaseInfo.isReward());
        params.put("purchaseType",String.valueOf(purchaseInfo.getPurchaseType()));
    }

    /**
     * Adds server id, role id, name and level, then vipLevel and diamonds; both callers check
     * roleData for null first.
     */
    private void addRoleDataParams(RoleData roleData, Map<String, Object> params) {
        params.put("serverId", roleData.getServerId());
        params.put("roleId", roleData.getRoleId());
        params.put("roleName", roleData.getRoleName());
        params.put("roleLevel", roleData.getRoleLevel());

        String vipLevel = "vipLevel";
        if(!TextUtils.isEmpty(vipLevel)){
            params.put("vipLevel", roleData.getVipLevel());
        }

        String diamonds = "diamonds";
        if(!TextUtils.isEmpty(diamonds)){
            params.put("diamonds", roleData.getDiamonds());
        }
    }
}
