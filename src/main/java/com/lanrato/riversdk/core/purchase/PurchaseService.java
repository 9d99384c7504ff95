/*
 * Hooks the business side implements so the purchase flow can get platform keys, build request and
 * order parameter maps, create orders, and consume and deliver purchases. A PurchaseRequest
 * carries one implementation through setCallbacks and getCallbacks. The two build methods and
 * getPlatformKey return their result directly, while purchaseProduct and consumeStorePurchase
 * answer later through the callback they are given.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseService {


    /**
     * 获得指定平台对应的key
     * @param platform
     * @return
     */
    String getPlatformKey(PlatformInfo.Platform platform);

    /**
     * 构建购买参数,交由业务实现
     * @param purchaseInfo
     * @return 参数表
     */
    Map<String, String> buildPurchaseParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData);

    /**
     * 构建订单参数,交由业务实现
     * @param orderInfo
     * @param purchaseProductDetails  商城购买数据
     * @return
     */
    Map<String, String> buildOrderParams(OrderInfo orderInfo,StorePurchaseData purchaseProductDetails);

    /**
     * 发起购买请求
     * @param purchaseInfo
     * @param productDetails
     * @param orderCallback
     */
    void purchaseProduct(Activity activity,PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> orderCallback);


    /**
     * 消耗以及发放
     * @param storePurchaseData 商城购买数据
     */
    void consumeStorePurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,PurchaseCallback<DeliverInfo> deliverCallback);
}
