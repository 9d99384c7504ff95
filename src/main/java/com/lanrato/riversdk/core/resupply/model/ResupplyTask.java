/*
 * Sends one saved purchase to its URL on a background thread and retries when it fails. execute
 * stores the activity, queue manager and callback, then scheduleRetry submits a reusable runnable
 * that counts the attempt and posts asynchronously. Success deletes the stored purchase file. A
 * failure re-adds the task and reschedules it until the third attempt, when the purchase is
 * written to file instead. Both final outcomes call release, which nulls the shared state, so the
 * getters then report null, 0 and false.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyQueueManager;
import com.lanrato.riversdk.core.resupply.storage.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

@Deprecated
public class ResupplyTask {

    public static final String TAG = "ResupplyTask";

    /**
     * MODE_REPEAT turns on request caching in sendRequest. MODE_SINGLE makes continueOrFinish
     * re-execute while the queue manager still holds tasks.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_REPEAT = 2;
    public static final int MODE_LIMIT = 3;

    /**
     * Activity reference
     */
    private Activity activity;
    /**
     * Attempt count
     */
    private AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * running state of the task
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * notify the task is success
     */
    private AtomicBoolean success = new AtomicBoolean(false);
    /**
     * execute mode
     */
    private int mode = MODE_REPEAT;
    /**
     * Manage the task list
     */
    private ResupplyQueueManager queue;

    /**
     * Built once by scheduleRetry and reused for every attempt until release nulls it.
     */
    private Runnable retryRunnable = null;
    private ResupplyCallback<JSONObject> callback;

    private ResupplyPurchaseInfo purchaseInfo;

    public ResupplyTask(int mode, ResupplyPurchaseInfo purchaseInfo) {
        this.mode = mode;
        this.purchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity, ResupplyQueueManager queue) {
        execute(activity, queue, null);
    }

    public void execute(Activity activity, ResupplyQueueManager queue, ResupplyCallback<JSONObject> callback) {
        // Returns without counting an attempt or calling any callback when the activity is dead or
        // the queue is null.
        if (!ActivityUtils.isActivityAlive(activity) || queue == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getAttemptCount());
        this.activity = activity;
        this.callback = callback;
        this.queue = queue;
        scheduleRetry();
    }

    private void scheduleRetry(){
        if (retryRunnable == null){
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null checks matter because release may null these fields while a
                    // submitted runnable is still waiting to run.
                    if (running != null){
                        running.set(true);
                    }
                    if (attemptCount != null){
                        attemptCount.getAndIncrement();
                    }
                    if (purchaseInfo != null){
                        purchaseInfo.setRetry();
                    }
                    sendRequest();
                }
            };
        }
        TaskExecutor.getInstance().runInBackground(retryRunnable);
    }


    private void sendRequest(){
        // A missing URL or request entity ends the attempt before any callback exists, so running
        // stays true and the task is neither re-queued nor released.
        boolean isEmptyParams = purchaseInfo == null
                || !StringUtils.isNotEmpty(purchaseInfo.getUrl())
                || purchaseInfo.getPurchaseRequestEntity() == null;
        if (isEmptyParams){
            return;
        }
        // Only MODE_REPEAT passes true for caching to doPostRequest.
        boolean enableCache = getMode() == MODE_REPEAT;
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (success != null){
                    success.set(true);
                }
                if (running != null){
                    running.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackSuccess result = " + StringUtils.toJsonString(result));
                onSuccess(result);
            }

            @Override
            public void callbackError(String error) {
                if (success != null) {
                    success.set(false);
                }
                if (running != null){
                    running.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackError error = " + error);
                onFailure(error);
            }
        };
        // Stamps the retry time under the key "retry" before each post; setRetry has already run
        // inside the runnable for this attempt.
        purchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(purchaseInfo.getRetryTime()));
        RequestManager.getInstance().doPostRequest(activity, purchaseInfo.getUrl(), purchaseInfo.getPurchaseRequestEntity(),
                enableCache, jsonCallback);
    }

    /**
     * In MODE_SINGLE with tasks left, this re-executes without a callback; every other case
     * releases the task.
     */
    private void continueOrFinish() {
        //single mode need to resent task after runnable completed!
        if (getMode() == MODE_SINGLE && queue != null && queue.size() > 0) {
            execute(activity, queue);
        } else {
            release();
        }
    }

    private void onSuccess(JSONObject result){
        // The file name must be read before release, because release nulls purchaseInfo and
        // getFileName would then throw a NullPointerException.
        PurchaseFileUtils.deleteInfo(activity.getApplicationContext(),
                getPurchaseInfo().getFileName());

        release();
        queue.remove(this);

        if(callback != null){
            callback.onResupplySuccess(result);
        }
    }

    private void onFailure(String error){
        // after the third attempt the purchase is stored for a later resupply
        if (getAttemptCount() == 3){
            PurchaseFileUtils.saveInfo(activity.getApplicationContext(), getPurchaseInfo());

            release();
            queue.remove(this);
            if(callback != null){
                callback.onResupplyFailure(error);
            }
        } else {
            queue.add(this);
            scheduleRetry();
        }
    }

    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    public int getAttemptCount() {
        return attemptCount == null ? 0 : attemptCount.get();
    }

    public boolean isRunning() {
        return running == null ? false : running.get();
    }

    public boolean isSuccess() {
        return success == null ? false : success.get();
    }

    public int getMode() {
        return mode;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * Remove unnecessary references
     */
    public void release(){
        // After this, a later scheduleRetry builds a fresh runnable, but with attemptCount null it
        // counts nothing and getAttemptCount stays 0.
        retryRunnable = null;
        purchaseInfo = null;
        attemptCount = null;
        success = null;
        running = null;
    }
}
