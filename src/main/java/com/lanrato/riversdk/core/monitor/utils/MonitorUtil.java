package com.lanrato.riversdk.core.monitor.utils;

import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.core.R;

public class MonitorUtil {

    private static final int MIN_CLICK_DELAY_TIME = 500;

    public static boolean isDoubleClick(View view) {
        if (null == view) {
            return false;
        }

        try {
            long currentTimestamp = System.currentTimeMillis();
            long lastTimestamp = 0;
            String viewTimestamp = (String) view.getTag(R.id.river_data_monitor_tag_view_onclick_timestamp);
            if (!TextUtils.isEmpty(viewTimestamp)) {
                lastTimestamp = Long.parseLong(viewTimestamp);
                if ((currentTimestamp - lastTimestamp) < MIN_CLICK_DELAY_TIME) {
                    return true;
                }
            }
            view.setTag(R.id.river_data_monitor_tag_view_onclick_timestamp, String.valueOf(currentTimestamp));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
