/*
 * Wraps a PurchaseCallback so that failures, cancellations and errors are reported to a monitor
 * before being passed on, while successes go straight through unreported. The error code is
 * rewritten from the tag of the last action the ActionChain ran, and the wrapped callback receives
 * that rewritten code too. The report reaches RiverDataMonitor through a class looked up by name
 * at run time. Any failure there is printed and swallowed, so the wrapped callback is still
 * called.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CallbackReporter implements PurchaseCallback
{
    /**
     * Supplies the step index, action list, PurchaseInfo and session used for code mapping and
     * reporting. When it is null, codes pass through unchanged and nothing is reported.
     */
    protected ActionChain       flow;
    protected PurchaseCallback  callback;

    public CallbackReporter(ActionChain flow,PurchaseCallback callback)
    {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode,String errorMsg)
    {
        errorCode = resolveErrorCode(errorCode,false);
        reportResult(errorCode,errorMsg,null);
        if(callback != null)
        {
            callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onCancel()
    {
        // Cancellation has no code of its own, so -1 is kept when no action has run or the last
        // tag is not mapped.
        int errcode = resolveErrorCode(-1,false);
        reportResult(errcode,"取消",null);
        if(callback != null)
        {
            callback.onCancel();
        }
    }

    @Override
    public void onSuccess(Object obj)
    {
        if(callback != null)
        {
            callback.onSuccess(obj);
        }
    }

    @Override
    public void onError(int errorCode,String errorMsg, Map extras)
    {
        errorCode = resolveErrorCode(errorCode,true);
        reportResult(errorCode,errorMsg,extras);
        if(callback != null)
        {
            callback.onError(errorCode,errorMsg, extras);
        }
    }

    // 按最后执行的action换算错误码
    private int resolveErrorCode(int errorCode,boolean isError)
    {
        // flow.index counts the actions started, so index - 1 is the last one run. With index 3
        // and actions[2].tag "ConsumeAction" the code becomes 20040. Index 0 returns the incoming
        // code.
        if(flow != null && flow.index > 0)
        {
            String lastAction = flow.actions.get(flow.index - 1).tag;
            switch (lastAction)
            {
            case "InitAction":
            case "SubsInitAction":
                errorCode = 20000;
                break;
            case "QueryAction":
            case "SubsQueryAction":
                errorCode = 20010;
                break;
            case "GetOrderIdAction":
                // onError gives 20020, while onFailure and onCancel give 20021. DeliverAction
                // splits the same way into 20050 and 20051.
                errorCode = isError?20020:20021;
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                errorCode = 20030;
                break;
            case "ConsumeAction":
                errorCode = 20040;
                break;
            case "ReConsumeAction":
                errorCode = 20041;
                break;
            case "DeliverAction":
                errorCode = isError?20050:20051;
                break;
            // Unlisted tags keep the caller's code.
            default:
                break;
            }
        }
        return errorCode;
    }
    
    protected void reportResult(int errorCode ,String errorMsg,Map purchaseResult)
    {
        // Every exception is caught, so a reporting problem never stops the wrapped callback from
        // being called.
        try
        {
            if(flow != null)
            {
                PurchaseInfo purchaseInfo = flow.purchaseInfo;
                Platform purchasePlatform = flow.session.getPlatform();
                reportToMonitor(purchaseInfo,purchasePlatform,errorCode,appendMessage(errorMsg,purchaseResult));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String appendMessage(String msg, Map purchaseResult)
    {
        // Joins the caller's message and the extras' msg with a dash: "timeout" and "network" give
        // "timeout-network". An empty msg, or one identical to the message, leaves the message
        // unchanged.
        if(purchaseResult != null && purchaseResult.containsKey("msg"))
        {
            Object resultMsg = purchaseResult.get("msg");
            String resutlMsgString = resultMsg == null?"":resultMsg.toString();
            if(!TextUtils.isEmpty(resutlMsgString) && !resutlMsgString.equals(msg))
            {
                msg = msg + "-" + resutlMsgString;
            }
        }
        return msg;
    }

    

    private final void reportToMonitor(PurchaseInfo purchaseInfo, Platform platform, int errorCode, String errorMsg)
    {
        try
        {
            Class cls = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try
            {
                Method method = cls.getDeclaredMethod("getInstance");
                ReflectUtil.setAccessible(method);
                try
                {
                    // getInstance is invoked with a null receiver, so it has to be static. Its
                    // result becomes the target of trackPurchaseFailed, whose parameter types must
                    // match exactly.
                    Object obj = method.invoke(null,new Object[]{});
                    Method method2 = cls.getDeclaredMethod("trackPurchaseFailed",new Class[]{PurchaseInfo.class,Platform.class,int.class,String.class});
                    ReflectUtil.setAccessible(method2);
                    method2.invoke(obj,new Object[]{purchaseInfo,platform,errorCode,errorMsg});
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

}
