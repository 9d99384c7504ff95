package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Asks a guest to upgrade (bind) the account; both buttons dismiss it before calling back to the
 * listener.
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private Params params;

    private Context context;
    private TextView contentTextView;
    private TextView cancelButton;
    private TextView confirmButton;

    private UpdateDialog(Context context, Params params) {
        super(context);
        this.context = context;
        this.params = params;
        initView();
        bindData();
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(cancelButton)) {
            dismiss();
            if (null != params.listener) {
                params.listener.onCancel();
            }
        } else if (v.equals(confirmButton)) {
            dismiss();
            if (null != params.listener) {
                params.listener.onConfirm();
            }
        }
    }

    private void initView() {
        View dialog = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_update"), null);
        setContentView(dialog);
        contentTextView = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        cancelButton = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmButton = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only the buttons close it, so the listener always hears the choice.
        setCancelable(false);
    }

    private void bindData() {
        if (StringUtils.isNotEmpty(params.content)) {
            contentTextView.setText(params.content);
        }
        if (StringUtils.isNotEmpty(params.cancelText)) {
            cancelButton.setText(params.cancelText);
        }
        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmButton.setText(params.confirmText);
        }
    }

    private static class Params {
        String content;
        String cancelText;
        String confirmText;
        DialogCallback listener;
    }

    public final static class Builder {

        private Params params;

        public Builder() {
            params = new Params();
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback listener) {
            params.listener = listener;
            return this;
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, params);
        }
    }
}
