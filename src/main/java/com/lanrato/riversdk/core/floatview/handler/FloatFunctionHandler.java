package com.lanrato.riversdk.core.floatview.handler;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

/**
 * 悬浮球点击事件处理
 */
public interface FloatFunctionHandler {

    /**
     * 获取功能列表
     * @param callback 异步请求返回结果
     */
    void loadFunctions(Context context, RequestCallback<FunctionInfo> callback);

    /**
     * 处理悬浮功能
     * @param info 悬浮功能信息
     */

    boolean handleFunction(Activity activity, FunctionInfo info);

    /**
     * 处理菜单功能
     */
    boolean handleMenuFunction(Activity activity, FunctionInfo parentFunction, MenuFunctionInfo info);

    /**
     * 当前功能是否是可用的
     * @param functionInfo 被判断的功能可用性
     */
    boolean isFunctionEnabled(FunctionInfo functionInfo);

    /**
     * 显示公告
     * @param activity      activity
     * @param title         标题
     * @param content       内容
     * @param pushId        pushId
     */
    void showNotice(Activity activity, String title, String content, String pushId);
}
