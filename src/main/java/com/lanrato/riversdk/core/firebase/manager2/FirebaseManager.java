/*
 * Wraps the Firebase calls the SDK uses behind one lazily created singleton. init sets up the
 * default FirebaseApp, and the other methods use the default Firebase instances, so init should
 * come first. getToken, subscribeTopic and unsubscribeTopic each start an asynchronous Task and
 * report through ResultCallback once it completes. fetchRemoteConfig reports through
 * RemoteConfigCallback only on success. Failure and status messages are looked up from string
 * resources with the passed Context.
 */
package com.lanrato.riversdk.core.firebase.manager2;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * FCM基本api封装
 */
public class FirebaseManager {
    private static final String TAG = FirebaseManager.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FirebaseManager instance;

    /**
     * Every failure path in this class passes ERROR (0) to onFailed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer FAILURE = -1;
    public static final Integer ERROR = 0;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    private FirebaseManager() {
    }

    //初始化 firebase
    public void init(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * 获取FCM的token，根据token可以判断firebase的连接状态，和Account
     */
    public void getToken(final Context context, final ResultCallback<String> callback) {

        // The callback is used without a null check, so callers must pass one; the listener runs
        // when the instance-ID Task finishes, on the main thread by default.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            String failedMsg = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                            callback.onFailed(ERROR, failedMsg);
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The Analytics user ID is set to the instance ID, not to the token handed
                        // back to the caller.
                        FirebaseAnalytics.getInstance(context).setUserId(task.getResult().getId());
                        callback.onSuccess(token);
                    }
                });
    }

    /**
     * 订阅topic
     */
    public void subscribeTopic(final Context context, String topic, final ResultCallback<String> callback) {
        // The catch covers exceptions thrown while starting the request; a request that starts but
        // fails reaches the listener as an unsuccessful task instead.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    String msg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                    boolean isSuccess = task.isSuccessful();
                    if (isSuccess) {
                        callback.onSuccess(msg);
                    } else {
                        msg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                        callback.onFailed(ERROR, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(ERROR, e.getMessage().toString());
        }
    }

    /**
     * 取消注册topic
     */
    public void unsubscribeTopic(final Context context, String topic, final ResultCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    String msg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                    boolean isSuccess = task.isSuccessful();
                    if (isSuccess) {
                        callback.onSuccess(msg);
                    } else {
                        msg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                        callback.onFailed(ERROR, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(ERROR, e.getMessage().toString());
        }
    }

    /**
     * 获取firebase remote config中的值，回调与activity绑定
     */
    public void fetchRemoteConfig(Activity activity, final RemoteConfigCallback callback) {
        // With a minimum fetch interval of 3600 seconds, calls within an hour of the last fetch
        // are served cached values instead of reaching the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Binding the listener to the activity removes it when the activity stops, so the callback
        // does not run for a stopped screen.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // The task's Boolean result, whether new values were activated, is
                        // ignored: any successful fetch calls back, and a failed one calls
                        // nothing.
                        if (callback != null && task.isSuccessful()) {
                            callback.onComplete(remoteConfig);
                        }
                    }
                });

    }

    /**
     * onSuccess gets the token or a localized success message; onFailed gets a code and a
     * localized or exception message.
     */
    public interface ResultCallback<T> {
        void onSuccess(T msg);

        void onFailed(int code, String msg);
    }

    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig remoteConfig);
    }
}
