/*
 * Gson-mapped model of the remote condition JSON, with the keys "isWork", "single", "multi" and
 * "dollar".
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 远程控制的条件事件
 */
public class ConditionEvent implements Serializable {
    /**
     * Gson keeps this "1" default when the key is missing, because the class has an implicit
     * no-arg constructor.
     */
    @SerializedName("isWork")
    private String isWork = "1";    //总开关

    /**
     * Null, not empty, when the JSON has no "single" array; the same holds for "multi".
     */
    @SerializedName("single")
    private List<SingleCondition> singleConditions; //单一条件

    @SerializedName("multi")
    private List<MultiCondition> multiConditions;   //多条件

    /**
     * Null when the JSON has no "dollar" object.
     */
    @SerializedName("dollar")
    private DollarEvent dollarEvent;

    public String getIsWork() {
        return isWork;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public void setSingleConditions(List<SingleCondition> singleConditions) {
        this.singleConditions = singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }

    public void setMultiConditions(List<MultiCondition> multiConditions) {
        this.multiConditions = multiConditions;
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public void setDollarEvent(DollarEvent dollarEvent) {
        this.dollarEvent = dollarEvent;
    }
}
