/*
 * Holds everything one purchase operation needs: the platform, purchase info, business hooks,
 * result callback, listener, extra actions and extra parameters. It also starts operations on
 * itself. Setters return this for chaining, and each start method passes this request to the
 * PurchaseManager singleton, which reads the platform to choose the plugin and reports failures
 * through getResultCallback. The platform and result callback therefore need to be set before any
 * start method, and the purchase info before startPurchase.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class PurchaseRequest {
    public final static String TAG = "PurchaseAction";
    /**
     * Only stored and returned here; nothing in this class sets it.
     */
    private boolean finished = false;

    private PlatformInfo.Platform platform;
    private PurchaseInfo purchaseInfo;
    /**
     * Business implementation of PurchaseService carried along with the request.
     */
    private PurchaseService callbacks;

    /**
     * Raw type; PurchaseManager calls onFailure on it when a check fails.
     */
    private PurchaseCallback resultCallback;


    private PurchaseListener observer;

    /**
     * Handed as they are to ActionChain.prependActions and appendActions; they stay null unless
     * set, and calling a setter with no arguments stores an empty array.
     */
    private PurchaseAction[] preActions;
    private PurchaseAction[] postActions;
    /**
     * 记录一些动态扩展参数
     */
    private Bundle extras = new Bundle();

    public PurchaseRequest setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseRequest setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseService getCallbacks() {
        return callbacks;
    }

    public PurchaseRequest setCallbacks(PurchaseService callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public PurchaseCallback getResultCallback() {
        return resultCallback;
    }

    public PurchaseRequest setResultCallback(PurchaseCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public PurchaseListener getObserver() {
        return observer;
    }

    public PurchaseRequest setObserver(PurchaseListener observer) {
        this.observer = observer;
        return this;
    }

    public PurchaseAction[] getPreActions() {
        return preActions;
    }

    public PurchaseRequest setPreActions(PurchaseAction... preActions) {
        this.preActions = preActions;
        return this;
    }

    public PurchaseAction[] getPostActions() {
        return postActions;
    }

    public PurchaseRequest setPostActions(PurchaseAction... postActions) {
        this.postActions = postActions;
        return this;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
    /**
     * 添加一些扩展参数,String类型
     * @param key
     * @param value
     * @return
     */
    public PurchaseRequest putString(String key, String value){
        // extras starts non-null, so this guard matters only if it has been cleared; putting an
        // existing key replaces its value.
        if(extras == null ){
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }
    /**
     * 添加一些扩展参数,boolean类型
     * @param key
     * @param value
     * @return
     */
    public PurchaseRequest putBoolean(String key, boolean value){
        if(extras == null ){
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }
    /**
     * 添加一些扩展参数,int类型
     * @param key
     * @param value
     * @return
     */
    public PurchaseRequest putInt(String key, int value){
        if(extras == null ){
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    /**
     * Returns the live Bundle, so changes the caller makes show up in the request.
     */
    public Bundle getExtras(){
        return extras;
    }


    public void startPurchase(Activity activity){
        // Needs purchase info whose type is 1 or 2, or no chain starts.
        PurchaseManager.getInstance().purchase(activity,this);
    }

    public void queryProducts(Context context,int purchaseType,List<String> sharedStoreSkus){
        PurchaseManager.getInstance().queryProducts(context,purchaseType,sharedStoreSkus,this);
    }

    public void startStorePurchase(Activity activity,StorePurchaseData purchaseData){
        PurchaseManager.getInstance().purchaseStoreData(activity,purchaseData,this);
    }

    /**
     * Takes any Context; the manager passes on only its application context.
     */
    public void checkSpecificPurchase(Context context){
        PurchaseManager.getInstance().checkSpecificPurchase(context,this);
    }

    /**
     * Forwarded only when the platform passes the component check; otherwise nothing happens.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        PurchaseManager.getInstance().onActivityResult(activity,requestCode,resultCode,data,this);
    }

    public void initialize(Context context){
        PurchaseManager.getInstance().initialize(context,this);
    }


}
