/*
 * Mutable options for a menu item: background and red-dot resource names, a red-dot size that
 * defaults to 5, spacing between items that defaults to 3, and a click listener. Plain getters and
 * setters, with no checks on the values.
 */
package com.lanrato.riversdk.core.floatview.model;

import android.view.View;

/**
 * 菜单选项参数
 */
public class MenuParams {
    /**
     * 图标的背景图片
     */
    private String bgResName;


    /**
     * 小红点图标
     */
    private String redPointPicResName;

    /**
     * 小红点大小
     */
    private int redPointParams = 5;

    /**
     * item之间的间距
     */
    private int itemMargin = 3;

    /**
     * Null until setClickListener is called; the object keeps a reference to the listener passed
     * in.
     */
    private View.OnClickListener clickListener;

    public String getBgResName() {
        return bgResName;
    }

    public void setBgResName(String bgResName) {
        this.bgResName = bgResName;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
