/*
 * Holds the look of a dialog's text body: the text, a background given as colour, Drawable or URL,
 * and the text colour. Setters return this for chaining, and the int colour overloads store
 * colours as "#RRGGBB" strings. Only the string fields take part in serialization, because the
 * Drawable is transient.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 文本内容自定义参数设置类
 *
 */
public class ContentParams implements Serializable {

    private String text;
    private String bgColor;
    /**
     * Transient, so it is left out of serialized copies and reads back as null; bgUrl and bgColor
     * are kept.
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

    public ContentParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public ContentParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public ContentParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public ContentParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    public String toString() {
        return "ContentParams{" +
               "text='" + text + '\'' +
               ", bgColor='" + bgColor + '\'' +
               ", bgUrl='" + bgUrl + '\'' +
               ", textColor='" + textColor + '\'' +
               '}';
    }

    /**
     * 该方法除了设置bgColor外，还能保证bgColor符合6位(24bit) 16进制数的形式
     */
    public ContentParams setBgColor(int bgColor) {
        // Masking with 0xFFFFFF discards alpha before formatting, so 0x7F112233 yields "#112233"
        // and 0x1234 is zero-padded to "#001234".
        this.bgColor = String.format("#%06X", 0xFFFFFF & bgColor);
        return this;
    }

    /**
     * 该方法除了设置textColor外，还能保证textColor符合6位(24bit) 16进制数的形式
     */
    public ContentParams setTextColor(int textColor) {
        // Same masking and six-digit padding as the int bgColor setter.
        this.textColor = String.format("#%06X", 0xFFFFFF & textColor);
        return this;
    }
}
