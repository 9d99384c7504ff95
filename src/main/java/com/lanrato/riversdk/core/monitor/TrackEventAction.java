/*
 * Carries one tracking event from a Builder to each configured analytics plugin. track() logs the
 * event, then for each plugin looks through the Trackers held by RiverDataMonitor for one whose
 * default analytics class the plugin matches. It takes that Tracker's data processor, reshapes the
 * raw data with it and hands the result to the plugin. After the plugins, the event name is
 * recorded through EventDao and the listeners receive the raw, unprocessed data. Instances come
 * from builder()…build(context), which supplies an empty data map when none was set.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.EventTrackCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEventAction {

    public static final String TAG = "TrackEventAction";

    private Context context;
    private String eventName;
    private String eventKey;// 不为空时按 eventKey 处理数据
    private boolean needPublicData;
    private Map<String, Object> data;
    private List<ITrackEventListener> trackEventListenerList;// 事件监听器
    private List<IRiverDataAnalytics> analyticsList;  // 数据分析插件
    private EventTrackCallback callback;

    /**
     * Copies the builder's references, not the collections, so the data map and analytics list are
     * shared with the builder and later additions through it show up here.
     */
    public TrackEventAction(Builder builder) {
        this.context = builder.context;
        this.eventName = builder.eventName;
        this.eventKey = builder.eventKey;
        this.needPublicData = builder.needPublicData;
        this.data = builder.data;
        this.trackEventListenerList = builder.trackEventListenerList;
        this.analyticsList = builder.analyticsList;
        this.callback = builder.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the processor of the first Tracker whose default analytics class equals, or is a
     * superclass or interface of, the plugin's class; a subclass of a tracker's default analytics
     * therefore still matches. When two trackers match, the map's key iteration order decides.
     * Returns null, after a warning, when none matches.
     */
    private IDataProcessor getDataProcessor(IRiverDataAnalytics dataAnalytics) {

        Map<String, Tracker> trackers = RiverDataMonitor.getInstance().getTrackers();
        for (String key : trackers.keySet()) {
            Tracker tracker = trackers.get(key);

            IRiverDataAnalytics defaultAnalytics = tracker.provideDefaultAnalytics();
            if (defaultAnalytics.getClass().isAssignableFrom(dataAnalytics.getClass())) {
                return tracker.getDataProcessor(needPublicData);
            }
        }
        LogHelper.w(TAG, "unavailable dataAnalytics! the analytics could not match any Tracker!");
        return null;
    }

    /**
     * A null or empty list means no listener is set, which is the case whenever trackListeners
     * never received a non-null list.
     */
    private static void notifyEventListener(String eventName, Map<String, Object> data, List<ITrackEventListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (ITrackEventListener listener : listeners) {
            listener.onTrack(eventName, data);
        }
    }

    public void track() {
        if (!TextUtils.isEmpty(eventKey)) {
            LogHelper.i(TAG, "eventName=" + eventName + ", eventKey=" + eventKey);
        } else {
            LogHelper.i(TAG, "eventName=" + eventName);
        }
        // data is non-null for instances made by build(), which replaces a missing map with an
        // empty HashMap.
        LogHelper.i(TAG, "raw data=" + data.toString());
        // A plugin with no matching Tracker is skipped and the remaining plugins are still
        // processed.
        for (IRiverDataAnalytics dataAnalytics : analyticsList) {
            IDataProcessor processor = getDataProcessor(dataAnalytics);
            if (processor == null) {
                continue;
            }
            Map<String, Object> mapData = null;
            // A null or empty eventKey picks the two-argument process; otherwise eventName and
            // eventKey are passed as the processor's type and name.
            if (TextUtils.isEmpty(eventKey)) {
                mapData = processor.process(eventName, data);
            } else {
                mapData = processor.process(eventName, eventKey, data);
            }
            // 分析类插件
            if (callback == null) {
                dataAnalytics.trackEvent(context, eventName, mapData);
            } else {
                dataAnalytics.trackEvent(context, eventName, mapData, callback);
            }
        }
        // Runs once per track() call, after all plugins, whether or not any plugin found a
        // processor.
        EventDao.getInstance().recordEvent(this.context, eventName);

        // 将事件和对应的数据告诉监听器
        notifyEventListener(eventName, data, trackEventListenerList);
    }

    public static final class Builder {

        private Context context;
        private String eventName;
        private String eventKey;
        /**
         * Defaults to true unless changed; the value is passed to each Tracker's getDataProcessor.
         */
        private boolean needPublicData = true;
        private Map<String, Object> data;
        private EventTrackCallback callback;

        // 其他逻辑注册在事件上的监听器
        private List<ITrackEventListener> trackEventListenerList;
        /**
         * Created up front so dataAnalytics and dataAnalyticsList can append in any order; the
         * built action uses this same list.
         */
        private List<IRiverDataAnalytics> analyticsList = new ArrayList<>();

        public Builder() {
        }

        /**
         * The context is given here rather than through a setter, and a missing data map is
         * swapped for an empty one so track() can log and process it.
         */
        public TrackEventAction build(Context context) {
            this.context = context;
            if (data == null) {
                data = new HashMap<>();
            }
            return new TrackEventAction(this);
        }

        public Builder callback(EventTrackCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public Builder dataAnalytics(IRiverDataAnalytics riverDataAnalytics) {
            analyticsList.add(riverDataAnalytics);
            return this;
        }

        public Builder dataAnalyticsList(List<IRiverDataAnalytics> dataAnalyticsList) {
            // Appends to any plugins already added; the argument must not be null, since addAll
            // would throw.
            analyticsList.addAll(dataAnalyticsList);
            return this;
        }

        public Builder eventKey(String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder needPublicData(boolean needPublicData) {
            this.needPublicData = needPublicData;
            return this;
        }

        public Builder trackListeners(List<ITrackEventListener> listeners) {
            // Only the first non-null list is copied; later calls keep the existing copy, and a
            // null argument is ignored.
            if (listeners != null && trackEventListenerList == null) {
                trackEventListenerList = new ArrayList<>();
                trackEventListenerList.addAll(listeners);
            }
            return this;
        }
    }

}
