/*
 * Saves and loads PurchaseProductDetails per order ID in one named preferences file, as JSON
 * produced by the shared Gson. saveProductDetails writes under the order ID, replacing any earlier
 * entry for the same ID, and getProductDetails parses it back. Both ignore an empty order ID, and
 * a save with null details writes nothing.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao {
    public static final String TAG = "PurchaseDao";

    public static final String FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    // 根据订单ID获取商品的detail
    public static PurchaseProductDetails getProductDetails(Context context, String orderId) {
        PurchaseProductDetails purchaseProductDetails = null;

        if (StringUtils.isNotEmpty(orderId)) {
            // A missing key returns the empty default, which the next check turns into a null
            // result.
            String productDetailJson = PreferenceUtils.getString(context, FILE_NAME, orderId, "");
            if (StringUtils.isNotEmpty(productDetailJson)) {
                Gson gson = GsonHelper.getGson();

                try {
                    purchaseProductDetails = gson.fromJson(productDetailJson, PurchaseProductDetails.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "getProductDetails parse json error!");
                }
            }
        }

        return purchaseProductDetails;
    }

    // 根据订单ID保存商品的detail
    public static void saveProductDetails(Context context, String orderId, PurchaseProductDetails purchaseProductDetails) {
        if (StringUtils.isNotEmpty(orderId) && purchaseProductDetails != null) {
            Gson gson = GsonHelper.getGson();
            String productsDetailData = gson.toJson(purchaseProductDetails);
            PreferenceUtils.putString(context, FILE_NAME, orderId, productsDetailData);
        }
    }
}
