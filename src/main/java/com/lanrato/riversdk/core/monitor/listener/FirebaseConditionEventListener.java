package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements ITrackEventListener {
    public static final String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(String eventName, Map<String, Object> attributes) {
        Context context = RiverSDKApplicationProxy.getApplication().getApplicationContext();
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);
        if ("custom_sdk_ui".equals(eventName) || "custom_sdk_failed".equals(eventName)
                || "custom_sdk_statistics".equals(eventName) || conditionEvent == null) {
            return;
        }

        if (!"1".equals(conditionEvent.getIsWork())) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }

        List<SingleCondition> singleConditionList = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditionList = conditionEvent.getMultiConditions();
        try {
            handleSingleConditions(context, eventName, singleConditionList, attributes);
            handleMultiConditions(context, multiConditionList, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSingleConditions(Context context, String eventName,
                                        List<SingleCondition> singleConditionList, Map<String, Object> attributes) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        if (singleConditionList == null || singleConditionList.size() == 0) {
            LogHelper.i(TAG, "there is no single condition.");
            return;
        }
        for (SingleCondition singleCondition : singleConditionList) {
            if (!eventName.equals(singleCondition.getEventName())) {
                continue;
            }
            boolean isRepeat = "1".equals(singleCondition.getRepeat());
            String conditionStr = singleCondition.getCondition();
            String reportName = singleCondition.getReportName();
            //判断事件是否已经上报过
            boolean isRecord = RiverDataMonitor.getInstance().hasReportedEvent(reportName);

            int conditionInt;
            try {
                conditionInt = Integer.parseInt(conditionStr);
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "the condition is not number!");
                //条件不是数字时作为事件名处理：该事件已上报过则上报新事件
                if (RiverDataMonitor.getInstance().hasReportedEvent(conditionStr)) {
                    if (isRepeat || !isRecord) {
                        reportNewEvent(context, reportName);
                    }
                }
                continue;
            }

            String eventValue = (String) attributes.get(eventName);
            if (!TextUtils.isEmpty(eventValue)) {
                try {
                    //是否达到了上报条件
                    if (Integer.parseInt(eventValue) >= conditionInt) {
                        if (isRepeat || !isRecord) { // 是重复上传 或 第一次上报
                            reportNewEvent(context, reportName);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList,
                                       Map<String, Object> attributes) {
        LogHelper.i(TAG, "handleMultiConditions");
        if (multiConditionList == null || multiConditionList.isEmpty()) {
            LogHelper.i(TAG, "there is no multi condition.");
            return;
        }
        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditionList = multiCondition.getConditions();
            if (conditionList == null || conditionList.isEmpty()) {
                continue;
            }
            //所有条件事件是否都已上报过
            boolean isFinish = true;
            for (String conditionEventName : conditionList) {
                //是否在db中存在所设置的事件
                boolean isConditionEventFinish = EventDao.getInstance().hasReportedEvent(context, conditionEventName);
                if (!isConditionEventFinish) {
                    isFinish = false;
                    break;
                }
            }
            //如果所有事件都已经上报过
            if (isFinish) {
                String reportName = multiCondition.getReportName();
                //判断当前reportName是否已经被上报过
                boolean isRecord = RiverDataMonitor.getInstance().hasReportedEvent(reportName);
                if (!isRecord) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }

    private void reportNewEvent(Context context, String reportName) {
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(reportName, bundle);
        EventDao.getInstance().recordEvent(context, reportName);
    }
}
