/*
 * Gson-mapped "dollar" object; its JSON keys equal the field names.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.io.Serializable;

/**
 * 按金额上报事件的条件
 */
public class DollarEvent implements Serializable {
    /**
     * isWork has no default and is null when absent, while base defaults to "1".
     */
    private String isWork;
    private String base = "1";

    public String getIsWork() {
        return isWork;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
