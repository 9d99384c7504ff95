/*
 * Shows a two-button reminder dialog and reports the user's choice through a DialogCallback. The
 * constructor inflates the layout and wires both buttons at once. Each click is recorded with
 * RiverDataMonitor, closes the dialog, and then calls onConfirm or onCancel; a null callback just
 * skips that last step.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class TipsDialog extends BaseDialog{
    private DialogCallback callback;

    private Button confirmButton;
    private Button dismissButton;
    private Context context;

    public TipsDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        initButtons();
    }

    private void initButtons() {

        View root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_floatview_remind_dialog"), null);
        setContentView(root);
        confirmButton = (Button) root.findViewById(ResourceUtils.getResourceId(context, "btn_comfirm"));

        // The confirm button gets a state drawable that switches between its normal and pressed
        // images, while the dismiss button keeps the background from its layout.
        confirmButton.setBackgroundDrawable(ResourceUtils.addStateDrawable(context, "a1_sdk_floatview_bt",
                "a1_sdk_floatview_bt_press"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                // On both buttons the dialog is dismissed before the callback runs.
                dismiss();
                if (callback != null){
                    callback.onConfirm();
                }
            }
        });

        dismissButton = (Button) root.findViewById(ResourceUtils.getResourceId(context, "btn_dismiss"));
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                dismiss();
                if (callback != null){
                    callback.onCancel();
                }
            }
        });
    }
}
