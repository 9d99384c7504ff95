/*
 * Process-wide singleton that owns the SDK's event tracking: after init it builds a
 * TrackEventHandler and forwards the tracking calls to it, and before init those calls do nothing
 * or return a neutral value. Init also registers RiverDataLifeCallback, whose foreground and
 * background signals drive a play-time timer on its own HandlerThread, so trackPlayTime fires
 * after each three minutes of foreground time; the part of a period spent before going to
 * background is stored through EventDao and carried into the next foreground. A few calls filter
 * before forwarding: network load times pass through registered interceptors, UI shows are dropped
 * for ignored class names, active days are bounded, and dollar amounts become a count of repeated
 * reports taken from remote config.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IBaseEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.AppsFlyerTracker;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**数据监控接口类
 * 自动统计：播放时长、Activity界面展示
 */

public final class RiverDataMonitor implements IRiverDataMonitor {

    public static final String TAG = "RiverDataMonitor";

    private static final int MSG_TRACK_PLAY_TIME = 0x0037; //55

    //播放时长上报的时间间隔
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000;

    /**
     * Upper bound on how many reports one trackNDollars call can queue.
     */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;
    /**
     * Highest active-day count that trackUserActiveDays forwards; values from 1 to 7 pass.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RiverDataMonitor instance;

    /**
     * Null until init runs; every forwarding method checks it, so calls made earlier are dropped.
     */
    private IEventHandler mTrackEventHandler;

    private Context mContext;

    //本次前台周期的唯一标识
    private AtomicReference<String> mPlayId = new AtomicReference<>();

    private HandlerThread mTrackPlayTimeThread;
    private Handler mTrackPlayTimeHandler;
    /**
     * Delay until the next play-time report; shorter than three minutes right after a foreground,
     * when part of the period was already spent.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;
    //上一次上报播放时长的时间
    private long mLastTrackPlayTime;

    /**
     * Checked in insertion order by trackNetWorkLoadTime.
     */
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();

    /**
     * Substrings matched against class names in trackUIShow; a set, so adding the same name twice
     * has no effect.
     */
    private Set<String> mIgoreShowUINameSet = new HashSet<>();

    //不允许多线程更新，如果需要更新需要注意下线程安全问题
    private String mGameVersion = "";

    /**
     * Guards init; it is set only after the setup steps have run, and a second init call changes
     * nothing, including the analytics choice.
     */
    private boolean mInited;

    //统计平台，TrackEventAction 按分析插件找到对应的数据处理类
    private final Map<String, Tracker> mTrackers = Collections.<String, Tracker>singletonMap(AppsFlyerTracker.NAME, new AppsFlyerTracker());

    /**
     * Private so that instances come only from getInstance.
     */
    private RiverDataMonitor() {}

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the check inside the lock stops two threads from both creating one.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }

        return instance;
    }


    public void init(Context context) {
        this.init(context, AnalyticsProvider.APPSFLYER);
    }

    public void init(Context context, IRiverDataAnalytics analytics) {
        if (!mInited) {
            // The application context is kept rather than the passed one, so the singleton does
            // not hold on to an activity.
            mContext = context.getApplicationContext();
            // Starts the first play-time period at init; onForeground later recomputes it from the
            // stored period time.
            mLastTrackPlayTime = System.currentTimeMillis();

            mTrackEventHandler = new TrackEventHandler(mContext, analytics);

            // Lifecycle callbacks exist from API 14, so on older releases no foreground or
            // background signal arrives and the play-time timer is never scheduled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(new RiverDataLifeCallback(mAppStatusListener));
                application.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }

            // The play-time handler runs on this dedicated thread, so trackPlayTime and its
            // rescheduling run off the thread that delivers lifecycle callbacks.
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());
            //初始化网络监控相关
            WebOperationsDao.getInstance().init(mContext);

            mInited = true;
        }
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        // Reports false when init has not run.
        return null != mTrackEventHandler ? mTrackEventHandler.hasReportedEvent(eventName) : false;
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener trackEventListener) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.registerTrackEventListener(trackEventListener);
        }
    }

    //每次切回到前台时重新生成playId
    private void generatePlayId() {
        // The play id joins the device id with the current time before encrypting, so each
        // foreground period gets a new value; getPlayId returns null until the first foreground.
        String deviceId = SdkState.getInstance().getUniqueId();
        mPlayId.set(EncryptUtils.encrypt(deviceId + System.currentTimeMillis()));
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    /**
     * Receives the lifecycle signals and drives the play-time timer and the foreground/background
     * events.
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {
        @Override
        public void onForeground(boolean isLaunch) {
            LogHelper.i(TAG, "onForeground isLaunch=" + isLaunch);
            generatePlayId();
            //从后台切回到前台，开始上报播放时长
            long currThroughTime = EventDao.getInstance().getThroughTimeInPeroid(mContext);
            // Backdates the period start by the time already spent, e.g. 100000 ms stored from the
            // last background puts the start 100 s in the past.
            mLastTrackPlayTime = System.currentTimeMillis() - currThroughTime;
            //重置达到下一个周期的总的间隔时间
            mInterval = TRACK_PLAY_TIME_INTERVAL - currThroughTime;
            // Continuing that example, the interval is 180000 - 100000 = 80000 ms, so the first
            // report comes after 80 s and later ones every 180 s.
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);

            // The launch itself sends no app_foreground event; only returns from background do.
            if (!isLaunch) {
                Map<String, Object> foreground = new HashMap<>();
                trackEvent("custom_sdk_statistics", "app_foreground", foreground);
            }
        }

        @Override
        public void onBackground() {
            //App退回到后台的时候，移除消息队列中的消息，并将当前周期的播放时长缓存起来
            long currThroughTime = System.currentTimeMillis() - mLastTrackPlayTime;
            LogHelper.i(TAG, "onBackground Current period through time=" + currThroughTime / 1000 + "s");
            // Removing the pending message stops reports while in background; the elapsed part of
            // the period is stored so the next foreground resumes from it rather than from zero.
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
            //将这个周期的上报时长缓存起来，方便下次启动直接获取
            EventDao.getInstance().saveThroughTimeInPeriod(mContext, currThroughTime);

            // The background event is sent on every background signal, unlike the foreground
            // event.
            trackEvent("custom_sdk_statistics", "app_background", new HashMap<>());
        }
    }
    ;

    /**
     * Handles the repeating play-time message on the HandlerThread's looper.
     */
    private class PlayTimeHandler extends Handler {
        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRACK_PLAY_TIME:
                    LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                    // Reports, then restarts the period at now with a full three-minute interval
                    // and schedules itself again, so it repeats until onBackground removes the
                    // message.
                    trackPlayTime();
                    mLastTrackPlayTime = System.currentTimeMillis();
                    mInterval = TRACK_PLAY_TIME_INTERVAL;
                    sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                    break;
            }
        }
    }

    @Override
    public void trackEvent(String category, String eventName, String eventValue) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, eventName, eventValue);
        }
    }

    @Override
    public void trackEvent(String category, String eventName, Map<String, Object> extras) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, eventName, extras);
        }
    }

    @Override
    public void trackEvent(String category, String eventName) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, eventName);
        }
    }

    @Override
    public void trackEvent(String category, Map<String, Object> extras) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, extras);
        }
    }

    @Override
    public void trackNetErrorEvent(String url, String netCode, String errorCode, String errMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackNetErrorEvent(url, netCode, errorCode, errMsg);
        }
    }

    @Override
    public void trackGameEvent(String eventName, String key, String value) {
        LogHelper.i(TAG, "trackGameEvent eventName=" + eventName + " ,eventKey=" + key + " ,eventValue=" + value);
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackGameEvent(eventName, key, value);
        }
    }

    /**
     * The map is a singletonMap, so it cannot be changed; put or remove throw
     * UnsupportedOperationException.
     */
    public Map<String, Tracker> getTrackers() {
        return mTrackers;
    }

    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor requestInterceptor) {
        if (null != requestInterceptor) {
            // Null interceptors are ignored; the list keeps duplicates, so the same interceptor
            // added twice is asked twice.
            mTrackNetworkInterceptors.add(requestInterceptor);
        }
    }

    @Override
    public void addIgoreUIShowList(Set<String> uiNameList) {
        if (null != uiNameList) {
            // Null sets are ignored; names are merged into the existing ignore set, never
            // replacing it.
            mIgoreShowUINameSet.addAll(uiNameList);
        }
    }

    @Override
    public void setGameVersion(String gameVersion) {
        LogHelper.i(TAG, "gameVersion=" + gameVersion);
        this.mGameVersion = gameVersion;
    }

    @Override
    public String getGameVersion() {
        return mGameVersion;
    }


    @Override
    public IBaseEventHandler withAnylytics(IRiverDataAnalytics anylytics) {
        // Before init an EmptyCustomEventHandler is returned, so callers never receive null.
        return null != mTrackEventHandler ? mTrackEventHandler.withAnylytics(anylytics) : new EmptyCustomEventHandler();
    }

    @Override
    public void trackSDKInit() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackCallLogin(String loginType) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallLogin(loginType);
        }
    }

    @Override
    public void trackLoginCallback(String loginType) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackLoginCallback(loginType);
        }
    }

    @Override
    public void trackCallBind(String loginType) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallBind(loginType);
        }
    }

    @Override
    public void trackBindCallback(String loginType) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackBindCallback(loginType);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseSDK) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, purchaseSDK);
        }
    }


    @Override
    public void trackAddServer(RoleData roleData) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String status) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackShare(socialType, status);
        }
    }

    @Override
    public void trackInvite(SocialType socialType, String status) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackInvite(socialType, status);
        }
    }

    @Override
    public void trackUserCenter(String action) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackUserCenter(action);
        }
    }

    @Override
    public void trackPlayTime() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackPlayTime();
        }
    }
    

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> extras) {
        // Nothing is reported when extras is null or init has not run.
        if (null != mTrackEventHandler && null != extras) {
            //优先根据自定义的拦截器拦截URL所在的网络请求时间
            String url = (String) extras.get("url");
            if (null != url) {
                // The first interceptor that returns true ends the call and the handler is
                // skipped; a missing url skips the interceptors and goes straight to the handler.
                for (TrackNetworkInterceptor requestInterceptor : mTrackNetworkInterceptors) {
                    boolean finished = requestInterceptor.intercept(url);
                    if (finished) {
                        return;
                    }
                }
            }

            // Reached when no interceptor claimed the URL.
            mTrackEventHandler.trackNetWorkLoadTime(extras);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> extras) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackWebLoadTime(extras);
        }
    }

    @Override
    public void trackUIShow(Object uiObject) {
        if (null != mTrackEventHandler) {
            //类名包含忽略列表中名字的界面不追踪
            for (String uiName : mIgoreShowUINameSet) {
                // Matching is by substring of the fully qualified class name, e.g. an ignored
                // "Splash" drops com.example.SplashActivity; a null uiObject never matches and is
                // forwarded.
                if(null != uiObject && uiObject.getClass().getName().contains(uiName)) {
                    return;
                }
            }

            mTrackEventHandler.trackUIShow(uiObject);
        }
    }

    @Override
    public void trackViewClick(Object uiObject, View view) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackViewClick(uiObject, view);
        }
    }

    @Override
    public void trackSDKRegister(UserType type) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackSDKRegister(type);
        }
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        // Values of 0 or below, or above 7, are dropped.
        if (null != mTrackEventHandler && activeDays > 0 && activeDays <= MAX_REPORT_ACTIVE_DAYS) {
            mTrackEventHandler.trackUserActiveDays(activeDays);
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackNDollars(final float dollars) {
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);

        if (null != mTrackEventHandler) {
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            // Stops when there is no condition event in remote config or the amount is zero or
            // negative.
            if (null == conditionEvent || dollars <= 0.0f) {
                return;
            }
            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            if (null == dollarEvent) {
                return;
            }

            // Dollar events are reported only when the remote flag is "1".
            if ("1".equals(dollarEvent.getIsWork())) {
                try {
                    //上报次数为dollars除以base后向上取整
                    int times = (int) Math.ceil((dollars * 1.0f) / Integer.valueOf(dollarEvent.getBase()));
                    // The count is dollars divided by base, rounded up, e.g. 4.99 with base "1"
                    // gives 5 and 250 with base "2" gives 125, later capped to 100. A non-numeric
                    // base throws NumberFormatException, caught below, so nothing is reported; a
                    // base of "0" divides to infinity, which the int cast makes Integer.MAX_VALUE
                    // and the cap makes 100.
                    LogHelper.i(TAG, "一元事件需要上报的次数为" + times + "次");
                    //此处限制一个事件最多只能报100次
                    times = times <= MAX_REPORT_DOLLAR_EVENT_TIMES ? times : MAX_REPORT_DOLLAR_EVENT_TIMES;

                    final int hitTimes = times;
                    // The reports run on a background task, so this method returns before they are
                    // sent; the count is copied into a final local for the inner class.
                    TaskExecutor.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Each repetition passes the full amount, not a share of it; a zero or
                            // negative count runs no iterations.
                            for (int i = 0; i < hitTimes; i++) {
                                mTrackEventHandler.trackNDollars(dollars);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackLoginFailed(userType, errorCode, errorMsg);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackRegisterFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackPurchaseFailed(info, platform, errorCode, errorMsg);
        }
    }

    @Override
    public void trackWebLoadError(String url, String errorMsg, int errorCode) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackWebLoadError(url, errorMsg, errorCode);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData data, int code, String message) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackAddServerFailed(data, code, message);
        }
    }

}
