/*
 * Supplies the shared base for purchase presenters: empty activity lifecycle hooks that subclasses
 * override as needed, a cancellation flag, a data-access object built at construction, and a
 * helper that reports a result code and an optional message to an SDK callback. Subclasses must
 * implement the three purchase entry points.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.lifecycle.ActivityLifecycleListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @desc 支付基类
 */
public abstract class BasePurchasePresenter implements ActivityLifecycleListener {
    public static final String TAG = "BasePurchasePresenter";

    /**
     * Created in the constructor, so it is non-null for every instance unless a subclass reassigns
     * it.
     */
    protected PurchaseDao dao = null;
    /**
     * Shared flag read by isCancelled and written by setCancelled and cancel; the atomic type lets
     * different threads see the latest value.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    public BasePurchasePresenter() {
        dao = new PurchaseDao();
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Does nothing when callback is null. The map holds a single "msg" entry only when msg is
     * non-empty, so an empty or null msg yields an empty map; for example, notifyResult(-1, "",
     * cb) calls cb.onResult(-1, {}).
     */
    protected static void notifyResult(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            if (StringUtils.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback.onResult(code, map);
        }
    }

    /**
     * get error msg
     */
    public String extractName(String msg) {
        // Returns msg unchanged; subclasses may override this to pull a part out of the message.
        return msg;
    }

    //---------- get/set ----------

    public boolean isCancelled() {
        // Returns false when the flag object has been set to null.
        return cancelled != null ? cancelled.get() : false;
    }

    public void setCancelled(boolean value) {
        if (cancelled != null) {
            cancelled.set(value);
        }
    }

    public void cancel() {
        setCancelled(true);
    }

    public interface ResultListener {
        public void onSuccess(Map<String, Object> successResults);

        public void onFailure(int errorCode, String errorMsg);

        public void onError(int errorCode, String errorMsg, Map<String, Object> errorResults);
    }

    public abstract void purchase(Activity activity, Bundle params, SDKCallback callback);

    public abstract void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, PurchaseCallback<Bundle> callback);

    public abstract void checkUserFromPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> callback);
}
