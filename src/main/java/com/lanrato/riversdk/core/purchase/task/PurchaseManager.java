/*
 * Static helpers around starting a purchase. openPurchase checks its inputs and fills missing
 * account fields from UserInfo. It then picks Google Play or OneStore from the SDK bundle's store
 * setting, stores that platform's keys in PlatformInfo, and starts GooglePlayV3Activity with the
 * view class path, platform and PurchaseInfo as extras. Other helpers save purchase fields through
 * PurchaseDao, deliver a result to an SDKCallback at once or after a web view closes, report
 * third-party failures, and check Google Play pre-registration.
 */
package com.lanrato.riversdk.core.purchase.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager
{
    public static final String TAG           = "PurchaseManager";
    @RiverLogger
    public static void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo)
    {
        LogHelper.d(TAG,
                "openPurchase activity=" + activity + " viewClassPath=" + viewClassPath + " purchaseInfo=" + purchaseInfo);
        // 校验必传的参数
        if (StringUtils.isEmpty(viewClassPath))
        {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null)
        {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }
        // Runs before the intent is built, so the PurchaseInfo sent to the activity already
        // carries the login account and user id.
        fillAccountInfo(purchaseInfo);

        String store = SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.Store");
        LogHelper.i(TAG, "openPurchase store=" + store);
        Platform platform = Platform.GOOGLEPLAY;
        // Only the exact value "oneStore" selects OneStore. Any other value, including a missing
        // one, falls through to Google Play.
        if ("oneStore".equals(store))
        {
            String apiKey = SdkState.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
            PlatformInfo.setOneStoreInfo(SdkState.getInstance().getConfigMap().getStringData("ONESTORE_APPID"),apiKey);
            platform = Platform.ONESTORE;
        }
        else
        {
            String googleKey = SdkState.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGooglePlayKey(googleKey);
            platform = Platform.GOOGLEPLAY;
        }
        // When isActivityAlive reports false, nothing is started and no callback fires.
        if (ActivityUtils.isActivityAlive(activity))
        {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.toJsonString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // These keys must match what GooglePlayV3Activity reads. It builds its view from
            // IVIEW_CLASS_PATH and hands all extras on to that view.
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            // putExtra takes this object only as Parcelable or Serializable.
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * 保存支付信息
     */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo)
    {
        // Needs a non-null activity and purchaseInfo. Each field goes under its own PREF_ key, and
        // PurchaseDao is given the application context rather than the activity.
        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle userData = new Bundle();
        userData.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        userData.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        userData.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        userData.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        userData.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        userData.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        userData.putString("PREF_REMARK", purchaseInfo.getRemark());
        userData.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), userData);
    }
    
    protected static void showViewThenNotify(final int errorCode,final String message,final SDKCallback PurchaseCallback)
    {  
        //webview关闭时再回调给游戏
        ShowViewCallback showViewCallback = new ShowViewCallback(){

            @Override
            public void onViewShow()
            {
               
            }

            @Override
            public void onViewDismiss()
            {
                //走回调给游戏
                notifyResult(errorCode,message,PurchaseCallback);
               
            }
            
        };
        // Registration is the only effect of this call. onViewShow ignores the show event, and
        // notifyResult runs later with the values captured here.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);

    }
    
    
    protected static void notifyResult(int errorCode,String message,SDKCallback PurchaseCallback){
        if(PurchaseCallback != null)
        {
            // A map is always passed, and it is empty when the message is null or empty, so a
            // receiver cannot count on a msg key.
            Map map = new HashMap();
            if(StringUtils.isNotEmpty(message))
            {
                map.put("msg", message);
            } 
            PurchaseCallback.onResult(errorCode, map);
        }
    }
    
    protected static void trackFailure(PurchaseInfo purchaseInfo,int errorCode ,String errorMsg)
    {
        // The caller's code survives only in the text, because the report always uses THIRD_PARTY
        // and 20001. For example, code 5 with "fail" gives "[5]fail".
        String message = "[" + errorCode + "]" + errorMsg;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, Platform.THIRD_PARTY, 20001,message);
    }

    
    protected static boolean isPreRegisterEnabled(Context activity)
    {
        // The store must equal "googlePlay" exactly, so a missing store value turns
        // pre-registration off.
        if(!"googlePlay".equals(SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.Store")))
        {
            //只有googlePlay才有预售
            return false;
        }
        String productId = getPreRegisterId(activity);
        return StringUtils.isNotEmpty(productId);
    }
    
    public static String getPreRegisterId(Context activity)
    {
        // The SDK bundle value wins. The string resource gp_pre_register_product_id is read only
        // when that value is empty and a context is given, and the result may still be null or
        // empty.
        String productId = SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.PreRegisterId");
        if(TextUtils.isEmpty(productId) && activity != null)
        {   
            productId = ResourceUtils.getString(activity, "gp_pre_register_product_id");
        }
        return productId;
    }

    protected static void fillAccountInfo(PurchaseInfo purchaseInfo)
    {
        if(purchaseInfo != null)
        {
            // Only empty fields are filled, so values set by the caller are kept.
            if(TextUtils.isEmpty(purchaseInfo.getLoginAccount()))
            {
                purchaseInfo.setLoginAccount(UserInfo.getInstance().getServerToken());
            }
            if(TextUtils.isEmpty(purchaseInfo.getUserId()))
            {
                purchaseInfo.setUserId(UserInfo.getInstance().getAccountId());
            }
        } 
    }
    
    
    

}
