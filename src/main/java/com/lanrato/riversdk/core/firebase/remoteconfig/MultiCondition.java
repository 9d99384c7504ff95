/*
 * Serializable rule pairing a list of event names with one report name; only getters exist here,
 * with no setters.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.io.Serializable;
import java.util.List;

/**
 * 多条件：conditions 中的事件都上报过后上报一次 reportName
 */
public class MultiCondition implements Serializable {

    private List<String> conditions;

    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
