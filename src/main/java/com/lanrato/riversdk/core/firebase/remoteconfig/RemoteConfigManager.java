/*
 * Singleton that acts on Firebase Remote Config payloads. checkPredictionEvents pairs remote
 * boolean flags with event names and sends each event through Firebase analytics when its flag is
 * true and the event is not yet recorded. saveConditionEvent parses the condition JSON, keeping it
 * in memory and in FirebasePreferences. getConditionEvent returns the in-memory copy, or reloads
 * and caches it from preferences.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 此类主要通过远程配置数据来达到想要的业务需求
 */
public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile RemoteConfigManager instance;

    /**
     * Filled by saveConditionEvent or, lazily, by getConditionEvent.
     */
    private ConditionEvent conditionEvent;


    private RemoteConfigManager(){

    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public void checkPredictionEvents(Context context, String predictionEvent){
        LogHelper.w(TAG,"predictionEvent:\n"+JsonUtil.formatJson(predictionEvent));
        if(!TextUtils.isEmpty(predictionEvent)){
            try {
                // Expected shape is two equal-length arrays, for example
                // [["flag_a","flag_b"],["ev_a","ev_b"]]. If flag_b is true and ev_b is not yet
                // recorded, ev_b is tracked with empty parameters.
                JSONArray predition = new JSONArray(predictionEvent);
                JSONArray checks = predition.getJSONArray(0);
                JSONArray reportEvents = predition.getJSONArray(1);
                // On a length mismatch no pair is checked and nothing is reported.
                if(checks.length() != reportEvents.length()){
                    LogHelper.w(TAG,"warning:Firebase remote config predictionfunc not match");
                }else{
                    for(int i = 0; i < checks.length(); i++){

                        String checkPoint = checks.getString(i);
                        LogHelper.i(TAG,"checkPoint:"+checkPoint);

                        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

                        String reportEvent = reportEvents.getString(i);
                        boolean isReported = EventDao.getInstance().hasReportedEvent(context,reportEvent);

                        if(config.getBoolean(checkPoint) && !isReported){
                            LogHelper.i(TAG,"checkPoint:"+checkPoint+"_value:"+
                                    config.getBoolean(checkPoint)+" reportEvent:"+reportEvent);
                            RiverDataMonitor.getInstance().withAnylytics(AnalyticsProvider.FIREBASE)
                                    .trackEvent(reportEvent,new HashMap());
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveConditionEvent(Context context , String conditionEventJson){
        LogHelper.w(TAG,"remoteconfig conditionEvent:\n"+JsonUtil.formatJson(conditionEventJson));
        if(!TextUtils.isEmpty(conditionEventJson)){
            try{
                // Memory is updated before preferences. A JsonSyntaxException leaves both holding
                // their previous values.
                conditionEvent = GsonHelper.getGson().fromJson(conditionEventJson,ConditionEvent.class);
                FirebasePreferences.getInstance().setConditionEvent(context,conditionEventJson);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }

        }
    }

    public ConditionEvent getConditionEvent(Context context){
        ConditionEvent local;
        if(null != conditionEvent){
            local = conditionEvent;
        }else{
            // When nothing is stored, Gson returns null for a null string, so null is returned and
            // the next call tries to load again.
            String localJson = FirebasePreferences.getInstance().getConditionEvent(context);
            try {
                local = GsonHelper.getGson().fromJson(localJson,ConditionEvent.class);
                conditionEvent = local;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                local = null;
            }
        }

        return local;
    }

    public static String buildConditionKey(Context context){
        // 依赖于包名
        String packageName = PackageUtil.getPackageName(context);
        // String.replace is literal, not regex; for example "com.example.game" gives the key
        // "condition_comexamplegame".
        packageName = packageName.replace(".","");
        String key = "condition_"+packageName;
        LogHelper.i(TAG,"condition event key="+key);
        return key;

    }

}
