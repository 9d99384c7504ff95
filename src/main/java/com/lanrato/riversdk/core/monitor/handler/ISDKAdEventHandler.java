package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 投放相关事件：注册、活跃天数、首充和按金额上报
 */
public interface ISDKAdEventHandler {

    void trackSDKRegister(UserType type);

    /**
     * days is the number of active days to report.
     */
    void trackUserActiveDays(int days);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackNDollars(float dollars);
}
