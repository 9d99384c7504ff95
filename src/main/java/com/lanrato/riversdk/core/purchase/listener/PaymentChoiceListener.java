package com.lanrato.riversdk.core.purchase.listener;

/**
 *  支付渠道选择接口
 */
public interface PaymentChoiceListener
{
    /**
     * 第三方渠道支付
     */
    void onThridPayment();

    /**
     * google支付
     */
    void onGooglePlayPayment();

    /**
     * 关闭
     */
    void onCancel();
}
