/*
 * Shows a message with a confirm button and a cancel button that can be hidden, using a layout and
 * view ids looked up by name at runtime. Callers chain setCanceled, setContent and
 * setClickListener before show. Both buttons go to one onClick, which reports the click to
 * RiverDataMonitor, closes the dialog and then calls the callback stored by setClickListener. If
 * setClickListener was never called, a click only closes the dialog.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Resupply prompt: a message with a confirm button and an optional cancel button; each button
 * dismisses the dialog before calling back.
 */
public class ResupplyDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;
    private DialogCallback callback;

    public ResupplyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        // Views are found by resource name, so the layout named here must hold TextViews named
        // tv_content, tv_confirm and tv_cancel.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        contentText = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        confirmButton = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        cancelButton = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        // Both buttons share this listener, and onClick tells them apart by comparing against the
        // stored views.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * false: neither back nor a touch outside closes the dialog, only its buttons do.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        // With true, a back press or an outside touch closes the dialog without going through
        // onClick, so neither onConfirm nor onCancel runs.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int contentStrId) {
        contentText.setText(contentStrId);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    /**
     * A cancel text id of -1 leaves the dialog with the confirm button only.
     */
    public ResupplyDialog setClickListener(int confirmStrId, int cancelStrId, DialogCallback callback) {
        // Each call replaces the callback, so only the last one set gets the clicks.
        this.callback = callback;
        confirmButton.setText(confirmStrId);
        if (cancelStrId == -1) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelStrId);
            // The button is made visible again because an earlier call with -1 may have hidden it.
            cancelButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // The click is reported before anything else, so it is tracked even when no callback is
        // set.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog does not find this one still showing.
        dismiss();
        if (callback == null) {
            return;
        }
        // View does not override equals, so this compares identity with the stored buttons.
        if (v.equals(confirmButton)) {
            callback.onConfirm();
        } else if (v.equals(cancelButton)) {
            callback.onCancel();
        }
    }
}
