package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * A view laid over the SDK web view (e.g. a toolbar), built by WebViewActivity by reflection with
 * (Activity, SDKWebView) and sent every lifecycle call of the activity.
 */
public abstract class IExtendView extends FrameLayout implements View.OnClickListener {

    protected SDKWebView mSDKWebview;

    /**
     * Set for pages that must not show this view; show() keeps it hidden while set.
     */
    protected boolean isNeverShow = false;

    /**
     * WebViewActivity passes exactly (Activity, SDKWebView), so every subclass needs a constructor
     * matching that signature.
     */
    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity);
        this.mSDKWebview = webView;
    }

    public void setNeverShow(boolean neverShow) {
        this.isNeverShow = neverShow;
    }

    /**
     * The web view client calls this each time a page finishes, redirects included, so it can run
     * many times per visit.
     */
    public abstract void show();

    public abstract void hide();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
