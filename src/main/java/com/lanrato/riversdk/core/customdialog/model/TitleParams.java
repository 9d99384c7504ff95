/*
 * Holds the look of a dialog title: its text, a background given as colour, Drawable or URL, and
 * the text colour. Setters return this so they chain. The int colour setters normalise any int
 * into an uppercase "#RRGGBB" string. Serialization keeps only the string fields, since the
 * Drawable is transient.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 标题自定义参数设置类
 *
 */
public class TitleParams implements Serializable {

    private String text;
    private String bgColor;
    /**
     * Transient, so it is not written by Java serialization and is null after deserializing; only
     * the URL and colour strings carry over.
     */
    private transient Drawable bgDrawable;
    private String bgUrl;
    private String textColor;

    public String getBgColor() {
        return bgColor;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public TitleParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TitleParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public TitleParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }

    public TitleParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    public String toString() {
        return "TitleParams{" +
               "text='" + text + '\'' +
               ", bgColor='" + bgColor + '\'' +
               ", bgUrl='" + bgUrl + '\'' +
               ", textColor='" + textColor + '\'' +
               '}';
    }

    /**
     * 该方法除了设置bgColor外，还能保证bgColor符合6位(24bit) 16进制数的形式
     */
    public TitleParams setBgColor(int bgColor) {
        // The alpha byte is cut off and the rest padded to six hex digits: 0xFF000000 (opaque
        // black) becomes "#000000", 0xABCDEF becomes "#ABCDEF".
        this.bgColor = String.format("#%06X", 0xFFFFFF & bgColor);
        return this;
    }

    /**
     * 该方法除了设置textColor外，还能保证textColor符合6位(24bit) 16进制数的形式
     */
    public TitleParams setTextColor(int textColor) {
        // Uses the same 24-bit mask and padding as the int bgColor setter.
        this.textColor = String.format("#%06X", 0xFFFFFF & textColor);
        return this;
    }
}
