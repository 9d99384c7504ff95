package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * 支付回调接口
 */
public interface PurchaseCallback<T>
{
    /**
     * 支付失败
     *
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * 支付取消
     */
    void onCancel();

    /**
     * 支付出错
     *
     * @param errorMsg 错误信息
     */
    void onError(int errorCode, String errorMsg, Map<String, Object> extras);

    /**
     * 支付成功
     *
     * @param result 结果
     */
    void onSuccess(T result);

}
