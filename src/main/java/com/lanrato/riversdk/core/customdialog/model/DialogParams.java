/*
 * Mutable holder for the four optional parts of a custom dialog, filled by chaining the setters
 * and read back through the getters. Being Serializable lets it travel inside an Intent or Bundle,
 * and serializing it also serializes whichever part objects are set.
 */
package com.lanrato.riversdk.core.customdialog.model;

import java.io.Serializable;

/**
 * 弹框自定义参数: title, content and the two buttons of a CustomDialog; a part left null keeps the
 * layout's default (no cancel button without cancel params).
 */
public class DialogParams implements Serializable {

    private TitleParams titleParams;
    private ContentParams contentParams;
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    /**
     * Each setter returns this, so new DialogParams().setTitleParams(t).setConfirmBtnParams(b)
     * builds params whose content and cancel parts stay null.
     */
    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
