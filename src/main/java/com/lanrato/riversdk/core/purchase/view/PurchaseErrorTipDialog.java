/*
 * Modal error tip for purchases. It inflates a layout looked up by resource name, dims the screen
 * behind it, and wires a close icon and a button row. The Type chosen at construction decides
 * whether the setting and arrow icons show. It also decides whether tapping the button first opens
 * the settings page for the package com.android.vending, which happens on devices whose
 * manufacturer is exactly Xiaomi. setText and setButtonText return the dialog, so text can be set
 * in a chain after construction.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.AppSettingsUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * GENGERAL is the default; only GOOGLE_LACK_PERM changes the icons or the button's action.
     */
    public enum Type {
        GENGERAL, GOOGLE_LACK_PERM;
    }

    protected Type type = Type.GENGERAL;

    protected Context context;

    protected ImageView closeButton;

    protected TextView contentText;

    protected TextView buttonText;

    protected LinearLayout buttonContainer;

    protected ImageView arrowIcon;

    protected ImageView settingIcon;

    /**
     * Zero means keep the layout's own button background; any other value is applied as a color
     * int to the button row.
     */
    protected int backgroundColor;

    public PurchaseErrorTipDialog(Context context, int backgroundColor) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        // Touches outside the dialog window do not dismiss it.
        this.setCanceledOnTouchOutside(false);
        // The two-argument form leaves type at GENGERAL.
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int backgroundColor, Type type) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.type = type;

        this.setCanceledOnTouchOutside(false);
        // initView runs only after context, backgroundColor and type are assigned, because it
        // reads all three; calling it earlier would hide the icons and skip the color.
        initView();
    }

    protected void initView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置背景变暗
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Resources are resolved from name strings rather than R fields, so these names must match
        // the layout file and its view IDs.
        int layoutId = ResourceUtils.getLayoutId(context, "r1_sdk_purchase_error_tip_dialog");
        View view = inflater.inflate(layoutId, null);

        this.setContentView(view);

        contentText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        buttonText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_btn"));
        closeButton = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        settingIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_setting"));
        buttonContainer = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(context, "ll_btn_container"));
        arrowIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_arrow"));

        // Clicks are handled on the whole button row, not on the buttonText inside it.
        closeButton.setOnClickListener(this);
        buttonContainer.setOnClickListener(this);

        if (backgroundColor != 0) {
            buttonContainer.setBackgroundColor(backgroundColor);
        }

        if (type == Type.GOOGLE_LACK_PERM) {
            settingIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            settingIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    public PurchaseErrorTipDialog setText(String msg) {
        contentText.setText(msg);
        return this;
    }

    public PurchaseErrorTipDialog setButtonText(String text) {
        buttonText.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before the dialog acts on it.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (v.equals(closeButton)) {
            this.dismiss();
        } else if (v.equals(buttonContainer)) {
            // Exact, case-sensitive match on Build.MANUFACTURER. For other makers, or for
            // GENGERAL, the button only dismisses.
            if (type == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                AppSettingsUtils.openAppSettings(context, "com.android.vending");
                this.dismiss();
            } else {
                this.dismiss();
            }
        }
    }
}
