/*
 * Wraps PreferenceUtils for one preferences file, pairing each getter with a setter on the same
 * key. Absent strings read as "", ints as 0 and booleans as false. Most keys come from
 * PreferenceKeys and are shared with BaseLoginDao, whose saveUserInfo writes the session; the KEY_
 * constants below are used only in this class. clearUser deletes keys instead of blanking them, so
 * afterwards the getters fall back to those defaults: isLoggedIn gives false and getUserType gives
 * NULL_TYPE.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PreferenceKeys;

/**
 * Stored login state read by UserInfo and SdkState. Kept in the same preferences file and under
 * the same PreferenceKeys names as the login DAO writes, so a user the DAO saved reads back here
 * as logged in.
 */
public class LoginStorage {

    /**
     * The login DAO's file (Gm99LoginDao.PREF_FILE_NAME).
     */
    private static final String PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";

    /**
     * An int server id, kept apart from the string server code under
     * PreferenceKeys.KEY_SERVER_CODE.
     */
    private static final String KEY_SERVER_ID = "PREF_SERVER_ID";
    private static final String KEY_VIP_LEVEL = "PREF_VIP_LEVEL";
    private static final String KEY_ACCOUNT_LEVEL = "PREF_ACCOUNT_LEVEL";
    /**
     * clearUser removes the email, but the nickname and device token below stay.
     */
    private static final String KEY_EMAIL = "PREF_EMAIL";
    private static final String KEY_NICKNAME = "PREF_NICKNAME";
    private static final String KEY_DEVICE_TOKEN = "PREF_DEVICE_TOKEN";
    private static final String KEY_APPSFLYER_UID = "PREF_APPSFLYER_UID";

    public LoginStorage() {
    }

    public String getSdkUserId(Context context) {
        return getString(context, PreferenceKeys.KEY_CUSTOM_USER_ID);
    }

    public void setSdkUserId(Context context, String sdkUserId) {
        setString(context, PreferenceKeys.KEY_CUSTOM_USER_ID, sdkUserId);
    }

    public String getUniqueId(Context context) {
        return getString(context, PreferenceKeys.KEY_GPID);
    }

    public void setUniqueId(Context context, String uniqueId) {
        setString(context, PreferenceKeys.KEY_GPID, uniqueId);
    }

    /**
     * Removes the session values of the logged-in user. Saved accounts, the role name and the
     * settings stay.
     */
    public void clearUser(Context context) {
        // Removing the key makes isLoggedIn read its default false. BaseLoginDao.clearLoginState
        // writes false instead, and this getter gives the same result.
        remove(context, PreferenceKeys.KEY_LOGON_STATUS);
        remove(context, PreferenceKeys.KEY_CURRENT_USER_TYPE);
        remove(context, PreferenceKeys.KEY_USER_ID);
        remove(context, PreferenceKeys.KEY_LOGIN_ACCOUNT);
        remove(context, PreferenceKeys.KEY_IS_BIND);
        remove(context, PreferenceKeys.KEY_LOGIN_TOKEN);
        remove(context, PreferenceKeys.KEY_GAME_TOKEN);
        // Role id and server code are cleared while role level and role name stay, so getRoleLevel
        // can still return the level of a role whose id is gone.
        remove(context, PreferenceKeys.KEY_ROLE_ID);
        remove(context, PreferenceKeys.KEY_SERVER_CODE);
        remove(context, KEY_EMAIL);
    }

    /**
     * Stored as the type name; nothing stored gives NULL_TYPE.
     */
    public UserType getUserType(Context context) {
        // toUserType trims the text and ignores case, so a stored " facebook_type " gives
        // FACEBOOK_TYPE, and "" or an unknown name gives NULL_TYPE.
        return UserType.toUserType(getString(context, PreferenceKeys.KEY_CURRENT_USER_TYPE));
    }

    public boolean isLoggedIn(Context context) {
        // True only once KEY_LOGON_STATUS has been written true, as saveUserInfo does. The default
        // false covers a file without the key, including after clearUser.
        return PreferenceUtils.getBoolean(context, PREF_FILE_NAME, PreferenceKeys.KEY_LOGON_STATUS, false);
    }

    public String getAccountId(Context context) {
        return getString(context, PreferenceKeys.KEY_USER_ID);
    }

    /**
     * The login account name.
     */
    public String getServerToken(Context context) {
        // BaseLoginDao.saveUserInfo writes the server's LOGIN_ACCOUNT value under this key.
        return getString(context, PreferenceKeys.KEY_LOGIN_ACCOUNT);
    }

    public String getLoginToken(Context context) {
        // saveUserInfo writes the same GAME_TOKEN value here and under KEY_GAME_TOKEN, so the two
        // match until one of them is written again.
        return getString(context, PreferenceKeys.KEY_LOGIN_TOKEN);
    }

    public String getRoleId(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_ID);
    }

    public String getRoleLevel(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_LEVEL);
    }

    public String getServerCode(Context context) {
        return getString(context, PreferenceKeys.KEY_SERVER_CODE);
    }

    public String getDeviceToken(Context context) {
        return getString(context, KEY_DEVICE_TOKEN);
    }

    public String getNickname(Context context) {
        return getString(context, KEY_NICKNAME);
    }

    public String getEmail(Context context) {
        return getString(context, KEY_EMAIL);
    }

    /**
     * The app language code set by SdkLocaleUtil.setAppLanguage.
     */
    public String getAppLanguage(Context context) {
        return getString(context, PreferenceKeys.KEY_APP_LANGUAGE);
    }

    public void setAppLanguage(Context context, String appLanguage) {
        setString(context, PreferenceKeys.KEY_APP_LANGUAGE, appLanguage);
    }

    /**
     * The platform of the current login ("mac", "fb", the ptCode).
     */
    public String getBindAccount(Context context) {
        return getString(context, PreferenceKeys.KEY_THIRD_PLATFORM);
    }

    public void setBindAccount(Context context, String bindAccount) {
        setString(context, PreferenceKeys.KEY_THIRD_PLATFORM, bindAccount);
    }

    public String getRoleName(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_NAME);
    }

    public void setRoleName(Context context, String roleName) {
        setString(context, PreferenceKeys.KEY_ROLE_NAME, roleName);
    }

    public boolean isBound(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_FILE_NAME, PreferenceKeys.KEY_IS_BIND, false);
    }

    public void setBound(Context context, boolean isBound) {
        PreferenceUtils.putBoolean(context, PREF_FILE_NAME, PreferenceKeys.KEY_IS_BIND, isBound);
    }

    /**
     * Holds the SDK language id (see SdkLocaleUtil); 0 when not set.
     */
    public int getLoginCount(Context context) {
        // setLoginCount writes this same key, so a count set there reads back as the language id,
        // and the other way round.
        return PreferenceUtils.getInt(context, PREF_FILE_NAME, PreferenceKeys.KEY_APP_LOCALE, 0);
    }

    public void setLoginCount(Context context, int loginCount) {
        PreferenceUtils.putInt(context, PREF_FILE_NAME, PreferenceKeys.KEY_APP_LOCALE, loginCount);
    }

    public int getAccountLevel(Context context) {
        return PreferenceUtils.getInt(context, PREF_FILE_NAME, KEY_ACCOUNT_LEVEL, 0);
    }

    public void setAccountLevel(Context context, int accountLevel) {
        PreferenceUtils.putInt(context, PREF_FILE_NAME, KEY_ACCOUNT_LEVEL, accountLevel);
    }

    public int getServerId(Context context) {
        return PreferenceUtils.getInt(context, PREF_FILE_NAME, KEY_SERVER_ID, 0);
    }

    public void setServerId(Context context, int serverId) {
        PreferenceUtils.putInt(context, PREF_FILE_NAME, KEY_SERVER_ID, serverId);
    }

    public int getVipLevel(Context context) {
        return PreferenceUtils.getInt(context, PREF_FILE_NAME, KEY_VIP_LEVEL, 0);
    }

    public void setVipLevel(Context context, int vipLevel) {
        PreferenceUtils.putInt(context, PREF_FILE_NAME, KEY_VIP_LEVEL, vipLevel);
    }

    public String getAppsFlyerUid(Context context) {
        return getString(context, KEY_APPSFLYER_UID);
    }

    public void saveAppsFlyerUid(Context context, String appsFlyerUid) {
        setString(context, KEY_APPSFLYER_UID, appsFlyerUid);
    }

    /**
     * Passes "" as the default, so an absent key reaches callers as empty text rather than null.
     */
    private String getString(Context context, String key) {
        return PreferenceUtils.getString(context, PREF_FILE_NAME, key, "");
    }

    private void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, PREF_FILE_NAME, key, value);
    }

    /**
     * Only clearUser uses this; each removed key then reads back as its getter's default.
     */
    private void remove(Context context, String key) {
        PreferenceUtils.removeKey(context, PREF_FILE_NAME, key);
    }
}
