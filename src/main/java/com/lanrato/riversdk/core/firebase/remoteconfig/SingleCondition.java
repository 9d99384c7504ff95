package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.io.Serializable;

/**
 * 单一条件：事件的数值达到 condition（或 condition 事件已上报过）时上报 reportName
 */
public class SingleCondition implements Serializable {

    private String eventName;

    /**
     * "1" reports reportName every time the condition is met; otherwise only once.
     */
    private String repeat;

    /**
     * A number to reach, or the name of an event that must have been reported.
     */
    private String condition;

    private String reportName;

    public String getEventName() {
        return eventName;
    }

    /**
     * Kept as text; only the exact value "1" means the report repeats.
     */
    public String getRepeat() {
        return repeat;
    }

    /**
     * Numeric text is a value to reach; any other text names an event.
     */
    public String getCondition() {
        return condition;
    }

    public String getReportName() {
        return reportName;
    }
}
