package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Short greeting after a login: shows the account in the layout's text view and closes itself.
 */
public class WelcomeDialog extends BaseDialog {

    /**
     * How long the greeting stays, in milliseconds.
     */
    private static final long SHOW_DURATION = 2000;

    private final Activity activity;

    private final TextView textView;

    /**
     * Runs later on the UI thread, when the greeting may already have been closed by a touch
     * outside or the activity finished, so it dismisses only if both still hold.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && ActivityUtils.isActivityAlive(activity)) {
                dismiss();
            }
        }
    };

    /**
     * @param layoutName     layout resource name
     * @param textViewIdName id name of the text view that shows the account
     */
    public WelcomeDialog(Activity activity, String layoutName, String textViewIdName) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        setContentView(view);
        // A touch outside closes the greeting early; the delayed task then finds it not showing
        // and does nothing.
        setCanceledOnTouchOutside(true);
        textView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, textViewIdName));
    }

    /**
     * Nothing is shown when the activity is gone.
     */
    public void show(String text) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        textView.setText(text);
        super.show();
        // Posted on the text view so the close runs on the UI thread after SHOW_DURATION (2000
        // ms); every show posts its own task.
        textView.postDelayed(dismissTask, SHOW_DURATION);
    }
}
