package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.List;
import java.util.Map;

/**
 * Sends events through one chosen analytics instead of the monitor's default, with the monitor's
 * listeners.
 */
public class CustomEventHandlerImpl implements IBaseEventHandler {

    private Context mContext;

    private IRiverDataAnalytics mRiverDataAnalytics;

    /**
     * The list is held as given, not copied, so listeners added to it later are also called.
     */
    private List<ITrackEventListener> mEventListeners;

    public CustomEventHandlerImpl(Context context, IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        mContext = context;
        mRiverDataAnalytics = riverDataAnalytics;
        mEventListeners = eventListeners;
    }

    @Override
    public void trackEvent(String category, String event, String value) {
        // Each call uses the analytics chosen at construction, never the monitor's default.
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

    @Override
    public void trackEvent(String event, Map<String, Object> params) {
        // This form has no category; event alone names what is sent.
        TrackEventUtil.trackEvent(mContext, event, params, mRiverDataAnalytics, mEventListeners);
    }
}
