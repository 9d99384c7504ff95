package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.PreferenceStore;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Purchase state kept in the RIVERSDK_PURCHASE_SP_STORAGE preferences file: the last purchase's
 * role values, the third-party payment switch and the pre-register purchase.
 */
public class PurchaseDao implements PreferenceStore {
    public static final String TAG = "PurchaseDao";

    /**
     * Every key of this class lives in this one file, so renaming the file loses all stored
     * purchase state.
     */
    private static final String PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    public PurchaseDao() {
    }

    /**
     * Server id of the last purchase (saved under PREF_SERVER_CODE by savePurchaseInfo).
     */
    public String getServerId(Context context) {
        // Returns "" when nothing has been saved.
        return getString(context, PreferenceKeys.KEY_SERVER_CODE, "");
    }

    public String getRoleId(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_LEVEL, "");
    }

    /**
     * Marks that a guest started a purchase and was sent to bind the account first.
     */
    public void setGuestPurchase(Context context, boolean isGuestPurchase) {
        // Stored under KEY_UPGRADE_BILL.
        setBool(context, PreferenceKeys.KEY_UPGRADE_BILL, isGuestPurchase);
    }

    /**
     * Result of the purchase report; true means third-party payment is open for this user.
     */
    public void setReportResult(Context context, boolean success) {
        setBool(context, PreferenceKeys.KEY_THIRD_PAYMENT_STATUS, success);
    }

    public boolean hasThirdPayment(Context context) {
        return getBool(context, PreferenceKeys.KEY_THIRD_PAYMENT_STATUS, false);
    }

    /**
     * Stays true once saved; this class has no method that clears it.
     */
    public boolean hasPreRegisterReward(Context context) {
        return getBool(context, PreferenceKeys.KEY_IS_GET_PRE_REGISTER_REWARD, false);
    }

    public void savePreRegisterReward(Context context) {
        setBool(context, PreferenceKeys.KEY_IS_GET_PRE_REGISTER_REWARD, true);
    }

    /**
     * Whether the user came from a Google Play pre-registration.
     */
    public void setPurchased(Context context, boolean isPurchased) {
        // Stored under KEY_IS_FROM_PRE_REGISTER; isPurchased reads the same key.
        setBool(context, PreferenceKeys.KEY_IS_FROM_PRE_REGISTER, isPurchased);
    }

    public boolean isPurchased(Context context) {
        return getBool(context, PreferenceKeys.KEY_IS_FROM_PRE_REGISTER, false);
    }

    public boolean hasStoredPurchase(Context context) {
        // An empty stored string counts as no stored purchase.
        return StringUtils.isNotEmpty(getString(context, PreferenceKeys.KEY_PRE_STORE_PURCHASE_DATA, ""));
    }

    /**
     * Stored as JSON; null clears the stored purchase.
     */
    public void setStorePurchaseData(Context context, StorePurchaseData data) {
        if (data == null) {
            clearStorePurchaseData(context);
            return;
        }
        // Replaces the whole stored purchase.
        setString(context, PreferenceKeys.KEY_PRE_STORE_PURCHASE_DATA, GsonHelper.getGson().toJson(data));
    }

    /**
     * Returns null when nothing is stored or the stored JSON cannot be read.
     */
    public StorePurchaseData getStorePurchaseData(Context context) {
        String json = getString(context, PreferenceKeys.KEY_PRE_STORE_PURCHASE_DATA, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unreadable JSON is logged and null is returned, but the stored value stays until it
            // is cleared.
            return GsonHelper.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "getStorePurchaseData error:" + e.toString());
            return null;
        }
    }

    public void clearStorePurchaseData(Context context) {
        // Removes the key instead of writing "", so hasStoredPurchase then returns false.
        PreferenceUtils.removeKey(context, PURCHASE_SP_STORAGE, PreferenceKeys.KEY_PRE_STORE_PURCHASE_DATA);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PreferenceUtils.getLong(context, PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, PURCHASE_SP_STORAGE, key, value);
    }

    /**
     * Writes every entry of the bundle (e.g. the PREF_* purchase values) into the same file.
     */
    @Override
    public void setBundle(Context context, Bundle data) {
        PreferenceUtils.putBundle(context, PURCHASE_SP_STORAGE, data);
    }
}
