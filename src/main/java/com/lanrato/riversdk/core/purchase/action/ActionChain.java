/*
 * Runs a purchase as an ordered list of PurchaseAction steps, with one chain object per step.
 * proceed looks up the action at an index and calls its execute with a fresh ActionChain whose
 * index is one past it. When that action later calls proceed(data), the next action receives the
 * data it produced. All chains of one purchase share the same actions list, session, handler and
 * listener, while each builds its own result callback from the session. Once the index runs past
 * the list, the type of the last data passed decides whether the result callback reports success,
 * a network error or a failure.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseRequest;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.callback.CallbackReporter;
import com.lanrato.riversdk.core.purchase.callback.OldStatusHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起支付动作链条，负责流转整个支付流程<br/>
 */
public class ActionChain implements PurchaseAction.ActionCallback {
    public static final String TAG = "ActionChain";
    /**
     * Held weakly, so the chain does not by itself keep the context alive.
     */
    public WeakReference<Context> contextRef;
    /**
     * The same list instance is handed to every chain built in proceed, so insertAction,
     * prependActions and appendActions change the steps seen by all chains of this purchase.
     */
    public List<PurchaseAction> actions;
    /**
     * Position of the action that proceed(Object) runs next; a chain given to the action at
     * position n holds n + 1.
     */
    public final int index;
    public PurchaseInfo purchaseInfo;
    public PurchaseHandler handler;
    public PurchaseCallback callback;
    public PurchaseRequest session;
    /**
     * Taken from session.getCallbacks(); GetOrderIdAction and DeliverAction send their order and
     * delivery requests through it.
     */
    public PurchaseService flow;
    public PurchaseListener listener;

    /**
     * Hold the last arrays given to prependActions and appendActions; each call replaces the field
     * rather than adding to it.
     */
    public List<PurchaseAction> headActions = new ArrayList<>();
    public List<PurchaseAction> tailActions = new ArrayList<>();

    /**
     * session must be non-null, since the constructor reads four values from it.
     */
    public ActionChain(Context context, List<PurchaseAction> actions, int index,
                       PurchaseHandler handler, PurchaseRequest session) {
        contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.handler = handler;
        this.session = session;
        this.purchaseInfo = session.getPurchaseInfo();
        this.flow = session.getCallbacks();
        this.callback = createCallback(session);
        this.listener = session.getObserver();
    }

    /**
     * Wraps the session's result callback in OldStatusHandler when the extras ask for old status
     * codes, otherwise in CallbackReporter; a new wrapper is built for every chain.
     */
    private PurchaseCallback createCallback(PurchaseRequest request) {
        PurchaseCallback callback;
        boolean useOldStatusCode = shouldUseOldStatusCode(request.getExtras());
        if (useOldStatusCode) {
            callback = new OldStatusHandler(this, request.getResultCallback());
        } else {
            callback = new CallbackReporter(this, request.getResultCallback());
        }
        return callback;
    }

    /**
     * A null bundle and a missing "useOldStatusCode" key both give false.
     */
    private boolean shouldUseOldStatusCode(Bundle bundle) {
        boolean useOldStatusCode = false;
        if (bundle != null) {
            useOldStatusCode = bundle.getBoolean("useOldStatusCode", false);
        }
        return useOldStatusCode;
    }

    @Override
    public void proceed(Object requestData) {
        proceed(requestData, index);
    }

    @Override
    public void proceed(Object requestData, int newIndex) {
        // A negative index throws instead of being reported through the callback.
        if (newIndex < 0) {
            throw new RuntimeException("proceed error index = " + newIndex);
        }

        // Past the last action the chain ends. A Bundle is reported as success, a List as a
        // network error carrying the list under "PURCHSEDATA_LIST", and anything else, including
        // null, as failure code 0. For example, with three actions the chain handed to the third
        // holds index 3, so its proceed lands here.
        if (newIndex >= this.actions.size()) {
            if (this.callback != null) {
                if (requestData instanceof Bundle) {
                    this.callback.onSuccess(requestData);
                } else if (requestData instanceof List) {
                    Map<String, Object> errorMap = new HashMap<String, Object>();
                    errorMap.put("PURCHSEDATA_LIST", (List) requestData);
                    PurchaseAction.errorWithNetworkError(contextRef.get().getApplicationContext(), errorMap, this.callback);
                } else {
                    PurchaseAction.failWithCode(0, this.callback);
                }
            }
        } else {

            PurchaseAction currentAction = actions.get(newIndex);
            LogHelper.d(TAG, "proceed index = " + newIndex + " currentAction is " + currentAction.tag);
            // When the session reports finished, an enabled action is not run and the purchase
            // fails with -1 and the localized "r1_user_cancel" text; a disabled action such as
            // DeliverAction still runs.
            if (this.isUserCancelled() && currentAction.isEnabled()) {
                LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.tag);
                if (this.callback != null) {
                    this.callback.onFailure(-1, ResourceUtils.getString(contextRef.get(), "r1_user_cancel"));
                }
            } else {
                // The next chain gets newIndex + 1, so a plain proceed from inside the action
                // moves one step on, while proceed(data, n) can jump to any index.
                currentAction.execute(new ActionChain(contextRef.get(), actions, newIndex + 1, handler, session), requestData);
            }
        }
    }

    /**
     * Returns session.isFinished(), or false when there is no session.
     */
    public boolean isUserCancelled() {
        boolean mIsFinished = false;
        if (session != null) {
            mIsFinished = session.isFinished();
        }
        return mIsFinished;
    }

    /**
     * Accepts indices 0 through actions.size() inclusive, so it can also append. A null action or
     * an out-of-range index returns false and changes nothing. Indices held by existing chains are
     * not shifted, so inserting at or before a chain's index changes which action that chain runs
     * next.
     */
    public boolean insertAction(int index, PurchaseAction action) {
        boolean mIsSuc = false;
        if (action != null && index >= 0 && index <= actions.size()) {
            actions.add(index, action);
            mIsSuc = true;
        }
        return mIsSuc;
    }

    /**
     * Returns the position of the first action whose tag equals the given one, or -1 for an empty
     * tag or no match.
     */
    public int indexOfAction(String tag) {
        if (!StringUtils.isEmpty(tag)) {
            for (int i = 0; i < actions.size(); i++) {
                if (tag.equals(actions.get(i).tag)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Inserting at the front moves every existing action back, while pending chain indices stay
     * fixed. For example, after prepending A and B, a chain holding index 1 runs B on its next
     * proceed, not the original second action.
     */
    public void prependActions(PurchaseAction... actions) {
        if (actions != null && actions.length > 0) {
            this.headActions = Arrays.asList(actions);
            this.actions.addAll(0, headActions);
        }
    }

    /**
     * Adds the given actions after the current last one; null or empty input does nothing.
     */
    public void appendActions(PurchaseAction... actions) {
        if (actions != null && actions.length > 0) {
            this.tailActions = Arrays.asList(actions);
            this.actions.addAll(tailActions);
        }
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }
}
