/*
 * Holds the settings for one dialog button: its text, a background given as colour, Drawable or
 * URL, the text colour, an action and a link URL. Every setter returns the same object, so calls
 * can be chained. Colours can be given either as strings or as packed ints that are turned into
 * "#RRGGBB" strings. The class is Serializable, but the Drawable is transient, so only the string
 * fields survive serialization.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 按钮自定义参数设置类
 *
 */
public class BtnParams implements Serializable {

    private String text; //按钮的文本
    private String bgColor; //按钮的背景颜色:#262626
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has null here while
     * the string fields are kept.
     */
    private transient Drawable bgDrawable; //按钮的背景图
    private String bgUrl; // 按钮的背景图
    private String textColor;// 按钮文本颜色:#FFF5EE
    private String action;// 按钮行为
    private String link;// 跳转链接url

    public String getAction() {
        return action;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public BtnParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public BtnParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public BtnParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public BtnParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    public String toString() {
        return "BtnParams{" +
               "text='" + text + '\'' +
               ", bgColor='" + bgColor + '\'' +
               ", textColor='" + textColor + '\'' +
               ", action='" + action + '\'' +
               ", link='" + link + '\'' +
               '}';
    }

    /**
     * 该方法除了设置bgColor外，还能保证bgColor符合6位(24bit) 16进制数的形式
     */
    public BtnParams setBgColor(int bgColor) {
        // The mask drops the alpha byte and %06X pads to six uppercase hex digits: 0xFF262626
        // becomes "#262626", 0xFF becomes "#0000FF", and -1 becomes "#FFFFFF".
        this.bgColor = String.format("#%06X", 0xFFFFFF & bgColor);
        return this;
    }

    /**
     * 该方法除了设置textColor外，还能保证textColor符合6位(24bit) 16进制数的形式
     */
    public BtnParams setTextColor(int textColor) {
        // Same conversion as the int bgColor setter; for example 0x80FFF5EE gives "#FFF5EE", since
        // the alpha 0x80 is masked away.
        this.textColor = String.format("#%06X", 0xFFFFFF & textColor);
        return this;
    }
}
