package com.lanrato.riversdk.gm99.floatview.listener;

/**
 * Description:菜单状态发生改变时的监听。是否被点击了
 */
public interface OnMenuStateChangeListener {

    /**
     * 菜单显示时被点击了
     */
    public void onMenushow();

    /**
     * 菜单隐藏时被点击了
     */
    public void onMenuHide();

}
