/*
 * Plain holder for the floating menu configuration: four String fields and a list of
 * MenuFunctionInfo entries, read and written through matching getters and setters with no checks
 * or conversion.
 */
package com.lanrato.riversdk.gm99.floatview.model;

import java.util.List;

/**
 * Description: 悬浮球菜单结构信息
 */
public class FunctionInfo {

    private String device;
    private String sdk_url;
    private String sdk_state;
    private String sdk_icon;

    /**
     * May be null. The setter stores the caller's list reference and the getter returns that same
     * reference, so any change to the list is seen by both sides.
     */
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSdk_state() {
        return sdk_state;
    }

    public void setSdk_state(String sdk_state) {
        this.sdk_state = sdk_state;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public void setSdk_icon(String sdk_icon) {
        this.sdk_icon = sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public void setFunction_lists( List<MenuFunctionInfo> function_lists ) {
        this.function_lists = function_lists;
    }

    /**
     * Shows only the size of function_lists, so three entries print as function_lists=3, and an
     * unset list prints as null.
     */
    @Override
    public String toString() {
        return "FunctionInfo{" +
                "device='" + device + '\'' +
                ", sdk_url='" + sdk_url + '\'' +
                ", sdk_state='" + sdk_state + '\'' +
                ", sdk_icon='" + sdk_icon + '\'' +
                ", function_lists=" + (function_lists == null ? "null" : function_lists.size()) +
                '}';
    }
}
