/*
 * Runs the gm99 channel's in-app purchase flow on top of the shared PurchasePresenter base. The
 * constructor points the inherited purchase DAO at the gm99 singleton. startPurchase then picks
 * the one-time or subscription action chain. The order-id, delivery and deliver-parameter hooks
 * the base flow calls all pass straight to GM99PurchaseManagerImpl. Customer service opens an
 * AUTOCHAT session URL in the browser.
 */
package com.lanrato.riversdk.gm99.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManagerImpl;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

/**
 * gm99渠道内购实现
 */

public class GM99PurchasePresenterImpl extends PurchasePresenter {
    public static final String TAG = "GM99PurchasePresenterImpl";
    public GM99PurchasePresenterImpl() {
        // The DAO is set before any purchase call, so the inherited chain methods can rely on
        // mPurchaseDao being non-null.
        mPurchaseDao = GM99PurchaseDao.getInstance();
    }

    /**
     * 开始内购
     */
    @Override
    public synchronized void startPurchase(Activity activity, String googleApiKey, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        // Type 1 starts the one-time product chain and type 2 the subscription chain. Any other
        // value returns without starting a chain and without calling purchaseCallback. The method
        // is synchronized, so two starts on the same presenter cannot run this dispatch at the
        // same time.
        if (purchaseInfo.getPurchaseType() == 1) { // 购买商品
            purchaseWithActionChain(activity, googleApiKey, purchaseInfo, purchaseCallback);
        } else if (purchaseInfo.getPurchaseType() == 2) { // 订阅商品
            subsPurchaseWithActionChain(activity, googleApiKey, purchaseInfo, purchaseCallback);
        }
    }

    @Override
    public void requestSDKServerGetOrderId(Activity activity, final PurchaseInfo purchaseInfo, SkuDetails skuDetails,
                                           ResultCallback<String> resultCallback) {
        // The base chain calls this to get an SDK order id before billing. purchaseInfo and
        // skuDetails go through unchanged, and the result arrives through resultCallback.
        GM99PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, resultCallback);
    }

    @Override
    public void requestSDKServerSendGoods(Activity activity, final Purchase purchase, ResultCallback<String> resultCallback) {
        // This runs after a Google Play purchase so the SDK server can deliver the goods. Success
        // or failure is reported by the manager through resultCallback.
        GM99PurchaseManagerImpl.requestServerDeliver(activity, purchase, resultCallback);
    }


    @Override
    public RequestEntity getDeliverParams(final Purchase purchase) {
        return GM99PurchaseManagerImpl.getDeliverParams(purchase);
    }

    @Override
    public void contactService(Activity activity) {
        // The null third argument means no extra parameters are added to the session-wrapped
        // AUTOCHAT URL before the browser opens it.
        String httpUrl = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null);
        GM99WebViewUtil.openBrowser(activity, httpUrl);
    }
}
