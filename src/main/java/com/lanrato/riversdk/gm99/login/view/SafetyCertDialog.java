/*
 * A modal dialog that loads a page into a web view and reports the user's choice through a
 * DialogCallback. The constructor inflates the layout and wires both buttons, so the views exist
 * before show(url) is called. show loads the URL and only then displays the dialog. Each button
 * click is recorded with the data monitor, closes the dialog and then calls onConfirm or onCancel
 * on the callback, if one was given.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class SafetyCertDialog extends BaseDialog {

    private WebView webView;

    private Button confirmButton, cancelButton;

    private Context context;

    private DialogCallback callback;

    public SafetyCertDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_tip"), null);
        setContentView(view);
        // Touches outside the dialog do not close it, so neither callback method runs from such a
        // touch.
        setCanceledOnTouchOutside(false);

        webView = view.findViewById(ResourceUtils.getResourceId(context, "wvContent"));
        confirmButton = view.findViewById(ResourceUtils.getResourceId(context, "btnConfirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
                // A null callback is allowed; the click then only records itself and closes the
                // dialog.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        cancelButton = view.findViewById(ResourceUtils.getResourceId(context, "btnCancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

    }

    /**
     * With a null or empty URL nothing is loaded and the dialog stays hidden, and the caller gets
     * no signal of that.
     */
    public void show(String url) {
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
            super.show();
        }
    }
}
