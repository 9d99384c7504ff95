package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.action.ActionChain;

import java.util.Map;

/**
 * Reporter for games built against the old status codes: failures are reported to the monitor
 * like CallbackReporter does, but the caller gets the codes the actions raised, not the per-action
 * 200xx codes.
 */
public class OldStatusHandler extends CallbackReporter
{
    public OldStatusHandler(ActionChain flow, PurchaseCallback callback)
    {
        super(flow, callback);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg)
    {
        // Reported to the monitor before the callback runs, so the failure is recorded even if the
        // callback throws.
        reportResult(errorCode, errorMsg, null);
        if (callback != null)
        {
            // The action's own code is passed on unchanged.
            callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onCancel()
    {
        // A cancel is reported to the monitor with code -1.
        reportResult(-1, "取消", null);
        if (callback != null)
        {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map extras)
    {
        reportResult(errorCode, errorMsg, extras);
        if (callback != null)
        {
            callback.onError(errorCode, errorMsg, extras);
        }
    }
}
