/*
 * Abstract base for purchase screens built on IView. It forwards each activity lifecycle event and
 * activity result to a presenter that subclasses assign, and does nothing while that presenter is
 * null. The back key is mapped to the presenter's cancel. purchase takes the registered purchase
 * callback, or a fallback that only logs, then clears the registration and hands the callback and
 * the view's bundle to the presenter. It also offers show and hide helpers and an endless fade
 * animation for an image.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.Map;

public abstract class PurchaseView extends IView {
    public static final String TAG = "PurchaseView";

    /**
     * Same string values as PurchaseKeys.API_KEY_NAME and PURCHASE_INFO_NAME.
     */
    public static final String API_KEY = "API_KEY";

    public static final String PURCHASEINFO = "PURCHASEINFO";

    /**
     * Left null by this class; until a subclass assigns it, every forwarded event and purchase
     * call is a no-op.
     */
    protected BasePurchasePresenter presenter;

    /**
     * Fades the image from opaque to clear and back, each pass lasting 800 ms and repeating
     * without end. The Animation constants share their values with ValueAnimator's REVERSE and
     * INFINITE. No reference to the set is kept.
     */
    protected void showAnim(final ImageView view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim1.setRepeatMode(Animation.REVERSE);
        anim1.setRepeatCount(Animation.INFINITE);

        set.play(anim1);
        set.setDuration(800);
        set.start();
    }

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Activity activity) {
        if (presenter != null) {
            presenter.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (presenter != null) {
            presenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (presenter != null) {
            presenter.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (presenter != null) {
            presenter.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (presenter != null) {
            presenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (presenter != null) {
            presenter.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (presenter != null) {
            presenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Back press becomes presenter.cancel(); with no presenter it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @RiverLogger
    protected void purchase(Activity activity) {
        LogHelper.d(TAG, "purchase activity=" + activity);
        if (presenter != null) {
            // The anonymous callback is the default used when no PURCHASE callback is registered;
            // it only logs the status code and the msg entry of info.
            SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> info) {
                    LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + statusCode + " the purchase msg:" + info.get("msg"));
                }
            });

            // The PURCHASE registration is cleared before the presenter runs, and the callback
            // fetched above is still passed on, so the result goes to it.
            SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            // mBundle is the bundle this view holds from its IView base, passed along with the
            // activity and callback.
            presenter.purchase(activity, mBundle, callback);
        }
    }
}
