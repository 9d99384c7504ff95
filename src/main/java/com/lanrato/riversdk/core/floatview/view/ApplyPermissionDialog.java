/*
 * Shows a modal permission prompt with a message and cancel and confirm buttons, built from a
 * Params object that the Builder fills. The constructor inflates the layout before it binds the
 * text, so the views exist when their text is set. A tap on either button first dismisses the
 * dialog and then passes the choice to the optional DialogCallback.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared with the Builder that made it, not copied; null or empty fields keep the layout's own
     * text.
     */
    private Params params;

    private Context  context;
    private TextView contentTextView;
    private TextView cancelButton;
    private TextView confirmButton;

    public ApplyPermissionDialog(Context context, Params params) {
        super(context);
        this.params = params;
        this.context = context;
        initView();
        bindData();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the data monitor before the dialog is dismissed, so it is
        // logged whichever button was hit.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Dismiss runs before the callback, so a callback that opens another dialog finds this one
        // already closed; with a null listener the tap only closes the dialog.
        if (v.equals(cancelButton)) {
            dismiss();
            if (null != params.listener) {
                params.listener.onCancel();
            }
        } else if (v.equals(confirmButton)){
            dismiss();
            if (null != params.listener) {
                params.listener.onConfirm();
            }
        }
    }

    /**
     * Views are found by resource name, so the layout must define tv_content, tv_cancel and
     * tv_confirm, or the listener calls below hit a null view.
     */
    private void initView() {
        View dialog = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(dialog);
        contentTextView = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        cancelButton = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmButton = (TextView) dialog.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        //设置点击外部无法取消
        setCanceledOnTouchOutside(false);
    }

    private void bindData() {

        // Each text is set only when non-empty, so a null or empty value leaves the layout's
        // default; for example, an unset cancelText keeps the label from the XML.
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

    public static class Params{
        public String content;
        public String cancelText;
        public String confirmText;
        public DialogCallback listener;
    }

    public final static class Builder {

        private Params params;

        public Builder() {
            params = new Params();
        }

        public Builder setContent(String content){
            params.content = content;
            return this;
        }

        public Builder setComfirmText(String comfirmText){
            params.confirmText = comfirmText;
            return this;
        }

        public Builder setCancelText(String cancelText){
            params.cancelText = cancelText;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback listener){
            params.listener = listener;
            return this;
        }

        /**
         * Every build passes along the same Params object, so two dialogs built from one Builder
         * share their fields and their listener.
         */
        public ApplyPermissionDialog build(Context context){
            return new ApplyPermissionDialog(context, params);
        }
    }
}
