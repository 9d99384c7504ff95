/*
 * Mutable holder for the floating logo's look: resource names for the normal logo and for the left
 * and right hidden-state logos, a remote image address, and sizes for the icon and its red dot.
 * Each field has a plain getter and setter, and the setters accept any value without checks. Sizes
 * default to 50 for the icon, 7 for the red dot and 5 for its margin, while the string fields
 * start null.
 */
package com.lanrato.riversdk.core.floatview.model;

public class FloatLogoParams {
    /**
     * 默认的图片
     */
    private String logoResName;

    /**
     * 图片的地址
     */
    private String logoImgUrl;

    /**
     * 隐藏浮层的时候往左显示的logo图片
     */
    private String hideLeftLogoResName;

    /**
     * 隐藏浮层的时候往右显示的logo图片
     */
    private String hideRightLogoResName;

    /**
     * 浮层icon的大小
     */
    private int logoParams = 50;

    /**
     * 小红点
     */
    private String redPointPicResName;

    /**
     * 小红点大小
     */
    private int redPointParams = 7;

    /**
     * 小红点的边距
     */
    private int redPointMargin = 5;

    public String getLogoResName() {
        return logoResName;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public int getLogoParams() {
        return logoParams;
    }

    /**
     * Replaces the default of 50; zero or negative values are stored as given.
     */
    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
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

    /**
     * Replaces the red dot default of 7; setRedPointMargin likewise replaces the margin default of
     * 5.
     */
    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    /**
     * Lists all eight fields; unset strings print as null inside the quotes, for example
     * logoResName='null'.
     */
    @Override
    public String toString() {
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }
}
