package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

/**
 * 界面事件：界面展示和控件点击
 */
public interface ISDKUIEventHandler {

    void trackUIShow(Object uiObject);

    /**
     * eventSource is the screen the clicked view belongs to.
     */
    void trackViewClick(Object eventSource, View view);
}
