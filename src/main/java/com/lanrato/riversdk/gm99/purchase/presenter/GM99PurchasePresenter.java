/*
 * Purchase presenter for GM99, handed out as a process-wide singleton and wired to the GM99
 * purchase DAO when it is first built. A purchase runs in two steps through GM99PurchaseManager.
 * First, purchaseProduct asks the server for an order id and turns it into an OrderInfo. Later,
 * consumeStorePurchase sends the store receipt to the server and reports which product was
 * delivered. Each server callback is passed straight to the caller's PurchaseCallback, with an
 * empty extras map on errors. Both parameter builders start from the same delivery request map,
 * and customer service opens in a web view.
 */
package com.lanrato.riversdk.gm99.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManager;
import com.lanrato.riversdk.gm99.helper.GM99PaymentHelper;

import java.util.HashMap;
import java.util.Map;

@RiverLogger
public class GM99PurchasePresenter extends PurchasePresenter {
    public static final String TAG4 = "GM99PurchasePresenterImpl";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile GM99PurchasePresenter instance = null;

    /**
     * Only the first caller to pass both null checks constructs the presenter; every later caller
     * gets that same object.
     */
    public static GM99PurchasePresenter getInstance() {
        if (instance == null) {
            synchronized (GM99PurchasePresenter.class) {
                if (instance == null) {
                    instance = new GM99PurchasePresenter();
                }
            }
        }
        return instance;
    }

    private GM99PurchasePresenter() {
        // Fills the dao field inherited from PurchasePresenter, so base-class code that uses it
        // sees the GM99 DAO.
        dao = GM99PurchaseDao.getInstance();
    }

    @Override
    public void contactCS(Activity activity) {
        // The null third argument adds no extra parameters to the auto-chat URL.
        String builtUrl = GM99PaymentHelper.buildWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        GM99PaymentHelper.openWebView(activity, builtUrl);
    }

    @Override
    public void purchaseProduct(
            Activity activity,
            PurchaseInfo info,
            PurchaseProductDetails productDetails,
            PurchaseCallback<OrderInfo> callback) {
        GM99PurchaseManager.requestOrderId(activity, info, productDetails, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                // The string the server returns is the order id; buildOrderInfo, inherited from
                // the base presenter, combines it with the request and the product details.
                callback.onSuccess(buildOrderInfo(data, info, productDetails));
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message) {
                // RequestCallback errors carry no extra data, so the caller always receives a new,
                // empty extras map.
                callback.onError(code, message, new HashMap<>());
            }
        });
    }

    @Override
    public void consumeStorePurchase(
            Activity activity,
            PurchaseInfo info,
            StorePurchaseData data,
            PurchaseCallback<DeliverInfo> callback) {
        GM99PurchaseManager.deliverToServer(activity, info, data,
                new RequestCallback<StorePurchaseData>() {
                    @Override
                    public void onSuccess(int code, StorePurchaseData data) {
                        DeliverInfo deliverInfo = new DeliverInfo();
                        deliverInfo.setProductId(data.getProductId());
                        callback.onSuccess(deliverInfo);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message, new HashMap<>());
                    }
                });
    }

    @Override
    public Map<String, String> buildPurchaseParams(Context context, PurchaseInfo info, StorePurchaseData data) {
        // The Context argument is not used; the map is built only from the purchase info and the
        // store data.
        return GM99PurchaseManager.buildDeliverRequest(info, data);
    }

    @Override
    public Map<String, String> buildOrderParams(OrderInfo orderInfo, StorePurchaseData data) {
        PurchaseInfo info = toPurchaseInfo(orderInfo);
        // The order is first turned back into a PurchaseInfo so that the same delivery builder can
        // be reused.
        Map<String, String> params = GM99PurchaseManager.buildDeliverRequest(info, data);
        // Removing the url entry changes the returned map in place, so the builder has to return a
        // mutable map; order params differ from purchase params only by this key.
        params.remove("url");
        return params;
    }

    @Override
    public String getPlatformKey(PlatformInfo.Platform platform) {
        // The platform argument is ignored, so every platform gets the same fixed callback
        // address.
        return "https://mstore.shop.example/google_play/callback";
    }
}
