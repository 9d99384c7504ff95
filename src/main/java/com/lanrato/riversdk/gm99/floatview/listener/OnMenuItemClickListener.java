package com.lanrato.riversdk.gm99.floatview.listener;

import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

/**
 * Description:菜单被点击时响应的事件监听。点击推送或者跳转需要回调给别的地方处理
 */
public interface OnMenuItemClickListener {

    /**
     * 点击事件监听。Button点击
     * @param menuName              菜单名。在子菜单点击时需要用到
     * @param menuFunctionInfo      菜单信息
     */
    public void onMenuItemClick(String menuName,MenuFunctionInfo menuFunctionInfo);
}
