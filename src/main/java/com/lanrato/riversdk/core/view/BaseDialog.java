package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Base of the SDK dialogs: no title bar and a transparent window, so the content view draws the
 * whole dialog. Each show is reported to RiverDataMonitor as a UI show.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set. Subclasses set their content
        // after this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // The transparent window lets the layout's own background and shape be the dialog's
            // edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Dims the screen behind the dialog: 0 leaves it as it is, 1 makes it black.
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // The value must be from 0 to 1. For example, 0.5 darkens the screen behind the dialog to
        // half.
        lp.dimAmount = alpha;
        window.setAttributes(lp);
        // dimAmount takes effect only while FLAG_DIM_BEHIND is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        super.show();
        // This is reported after super.show(), so a show that throws is not counted.
        RiverDataMonitor.getInstance().trackUIShow(this);
    }
}
