package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * Spinner shown over an Activity while a request runs; only the request code closes it.
 */
public class SDKProgressDialog extends BaseDialog {

    private final Activity activity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // With BaseDialog's transparent window, only the spinner itself is visible.
        setContentView(new ProgressBar(activity));
        // Back and outside touches are both ignored, so only a dismiss call in code closes the
        // spinner.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog unless its Activity is already finishing.
     */
    public void showDialog() {
        // A null Activity or one that is finishing skips the show, so no window is added to a
        // closing screen.
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }
}
