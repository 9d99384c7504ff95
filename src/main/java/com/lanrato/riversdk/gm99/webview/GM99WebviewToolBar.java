/*
 * Top toolbar for the SDK web view whose back, forward, reload and close buttons call straight
 * into the attached SDKWebView. show() honors the never-show flag that GM99WebViewClient sets for
 * forum pages, and hide() takes the bar out of the layout. Forward taps are also counted, and each
 * fifth one starts a log upload. uploadFlag blocks a second upload until the first one's stop,
 * error or finish callback clears it. The activity lifecycle hooks that IExtendView requires do
 * nothing here.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.logupload.LogStrategy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.TaskListener;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

public class GM99WebviewToolBar extends IExtendView {
    public static final String TAG = "WebviewToolBar";
    private ImageView mIvGoback;
    private ImageView mIvGofoward;
    private ImageView mIvReload;
    private ImageView mIvClose;
    /**
     * Forward taps since the last upload trigger, from 0 to 4 between clicks.
     */
    private int clickLogoTime = 0;
    /**
     * True from the start of an upload until its stop, error or finish callback.
     */
    private boolean uploadFlag = false;

    public GM99WebviewToolBar(Activity context, SDKWebView webview) {
        super(context, webview);
        init(context);
        // Full width, only as tall as the bar's content, and pinned to the top of the parent.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        setLayoutParams(layoutParams);
    }

    private void init(Activity activity) {
        // Inflated without a parent and then added as the only child, so the layout params set in
        // the constructor govern where the bar sits.
        View rootView =
                View.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar"), null);
        mIvGoback = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_goback"));
        mIvGofoward = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_gofoward"));
        mIvReload = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));
        mIvGoback.setOnClickListener(this);
        mIvGofoward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        addView(rootView);
    }

    @Override
    public void onClick(View view) {
        // The click is tracked before the null check, so taps are recorded even with no web view
        // attached.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (mSDKWebview == null) {
            LogHelper.w(TAG, "onClick webview is null!");
            return;
        }

        if (view.equals(mIvGoback)) {
            LogHelper.w(TAG, "onClick goBackPage");
            mSDKWebview.goBackPage();
        } else if (view.equals(mIvGofoward)) {
            LogHelper.w(TAG, "onClick goForwardPage");
            mSDKWebview.goForwardPage();

            // every fifth tap on the forward button uploads the logs
            clickLogoTime++;
            // The count rises whether or not there was a page to go forward to. On the fifth tap
            // it resets to 0 even if an upload is still running, so taps 5, 10 and 15 each try
            // again.
            if (clickLogoTime == 5) {
                salavageLog();
                clickLogoTime = 0;
            }

        } else if (view.equals(mIvReload)) {
            LogHelper.w(TAG, "onClick reloadPage");
            mSDKWebview.reloadPage();
        } else if (view.equals(mIvClose)) {
            LogHelper.w(TAG, "onClick closePage");
            mSDKWebview.closePage();
        }
    }

    @Override
    public void show() {
        // isNeverShow comes from the base class and is set by GM99WebViewClient; while it is true,
        // a show request hides the bar instead.
        if (isNeverShow) {
            hide();
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the bar takes up no space in its parent.
        setVisibility(View.GONE);
    }

    private void salavageLog() {
        // A trigger that arrives while an upload runs only logs a message and starts nothing.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
        } else {
            uploadFlag = true;
            LogStrategy.startUpload(
                    new TaskListener() {
                        @Override
                        public void onReady(DownloadTask task) {
                            Log.e(TAG, "salvageLog onReady task=" + task.getTaskId());
                        }

                        @Override
                        public void onStart(DownloadTask task) {
                            Log.e(TAG, "salvageLog onStart task=" + task.getTaskId());
                        }

                        @Override
                        public void onStop(DownloadTask task) {
                            // The flag is cleared here, on error and on finish, which lets the
                            // next fifth tap start a new upload; the ready, start and progress
                            // callbacks leave it set.
                            uploadFlag = false;
                            Log.e(TAG, "salvageLog onStop task=" + task.getTaskId());
                        }

                        @Override
                        public void onError(int err, DownloadTask task, Exception e) {
                            uploadFlag = false;
                            Log.e(TAG, "salvageLog onError code=" + err);
                            Log.e(TAG, "salvageLog onError task=" + task.getTaskId());
                            Log.e(TAG, "salvageLog onError Exception=" + e.toString());
                        }

                        @Override
                        public void onProgress(long completedSize, long totalSize) {
                            Log.e(
                                    TAG,
                                    "salvageLog onProgress completedSize="
                                            + completedSize
                                            + " totalSize="
                                            + totalSize);
                        }

                        @Override
                        public void onFinished(DownloadTask task) {
                            Log.e(TAG, "salvageLog onFinished task=" + task.getTaskId());
                            uploadFlag = false;
                            // The finished file's path is logged for debugging, and then the
                            // task's handler is stopped.
                            LogStrategy.logDebug(task.getFilePath());
                            task.getHandler().stop();
                        }
                    });
        }
    }

    /**
     * The lifecycle hooks are empty, since the bar keeps no state tied to the activity.
     */
    @Override
    public void onCreate(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }
}
