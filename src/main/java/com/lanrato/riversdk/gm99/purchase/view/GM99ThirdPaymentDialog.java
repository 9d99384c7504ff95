/*
 * Modal dialog that lets the player choose Google Play or a third-party payment, or close it. Each
 * tap is tracked and the dialog is dismissed before the matching PaymentChoiceListener method
 * runs, so the listener sees the dialog already gone.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PaymentChoiceListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GM99ThirdPaymentDialog extends BaseDialog implements View.OnClickListener {
    private View googlePlayButton;
    private View thirdPaymentButton;
    private ImageView closeButton;
    /**
     * May be null; each click branch checks it before calling.
     */
    private PaymentChoiceListener listener;
    private Context context;

    public GM99ThirdPaymentDialog(Context context, PaymentChoiceListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
        // Touches outside the dialog and the back key cannot dismiss it, so leaving the dialog
        // always goes through one of the three buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Tracking happens before dispatch, so a click on any view routed here is recorded even if
        // it matches none of the three buttons.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(closeButton)) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (view.equals(googlePlayButton)) {
            dismiss();
            if (listener != null) {
                listener.onGooglePlayPayment();
            }
        } else if (view.equals(thirdPaymentButton)) {
            dismiss();
            if (listener != null) {
                listener.onThridPayment();
            }
        }
    }

    private void initView() {
        // The layout is inflated with no parent and then set as the content view. All ids are
        // resolved by resource name, and clicks on all three views come back to this dialog's
        // onClick.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_payment"), null);
        setContentView(view);
        closeButton = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "ivClose"));
        googlePlayButton = view.findViewById(ResourceUtils.getResourceId(context, "layout_google_play"));
        thirdPaymentButton = view.findViewById(ResourceUtils.getResourceId(context, "layout_third_payment"));
        closeButton.setOnClickListener(this);
        googlePlayButton.setOnClickListener(this);
        thirdPaymentButton.setOnClickListener(this);
    }
}
