/*
 * Provides no-op purchase hooks, paired as start and end calls for init, purchase query, product
 * query, order-id request, in-app purchase, consume and deliver. A subclass overrides only the
 * stages it watches. Each end hook receives a response code with that stage's result. EMPTY is a
 * do-nothing default instance, and toFactory adapts an existing listener to ListenerFactory.
 */
package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public abstract class PurchaseListener
{
    /**
     * 无操作空实现，默认值
     */
    public static final PurchaseListener EMPTY               = new PurchaseListener()
                                                             {
                                                             };

    /**
     * The returned factory hands back the same listener instance on every create call, never a new
     * one. It is visible only inside this package.
     */
    static ListenerFactory toFactory(final PurchaseListener listener)
    {
        return new ListenerFactory()
        {
            @Override
            public PurchaseListener create()
            {
                return listener;
            }
        };
    }
    
    public void initStart(PurchaseInfo purchaseInfo)
    {
    }

    public void initEnd(int responseCode, PurchaseInfo purchaseInfo)
    {
    }

    public void queryPurchaseStart(PurchaseInfo purchaseInfo)
    {
    }

    public void queryPurchaseEnd(int responseCode, List<StorePurchaseData> queryPurchaseList)
    {
    }

    public void queryProductStart(PurchaseInfo purchaseInfo)
    {
    }

    public void queryProductEnd(int responseCode, PurchaseProductDetails purchaseProductDetail)
    {
    }

    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetail)
    {
    }

    public void getOrderIdEnd(int responseCode, OrderInfo orderInfo)
    {
    }

    public void inAppPurchaseStart(OrderInfo orderInfo)
    {
    }

    public void inAppPurchaseEnd(int responseCode, StorePurchaseData purchaseData)
    {
    }

    public void consumeStart(List<StorePurchaseData> purchaseDatas)
    {
    }

    public void consumeEnd(int responseCode, List<StorePurchaseData> result,
            Map<StorePurchaseData, PurchaseResult> purchaseResultMap)
    {
    }

    public void deliverStart(List<StorePurchaseData> purchaseDatas)
    {
    }

    public void deliverEnd(int responseCode, List<StorePurchaseData> purchaseDatas,
            List<StorePurchaseData> deliverResultList)
    {
    }

    /**
     * Lets callers supply a listener through a create call. The result may be a shared instance,
     * as it is with toFactory.
     */
    public interface ListenerFactory
    {

        PurchaseListener create();
    }
}
